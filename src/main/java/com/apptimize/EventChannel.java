/*
 * Contract for an event pipeline: started, fed events and errors, paused, resumed, flushed and
 * asked for its state.
 */
package com.apptimize;

interface EventChannel {
    void start();

    void logEvent(String key, String eventId, long value, Object[] properties);

    void logError(String name, String reason, long code, Object[] stackTrace);

    void submit(Event event);

    void pause();

    void resume();

    int getState();

    void flush();
}
