package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class Dispatcher implements EventChannel {
    private final Engine engine;
    private final List<Event> queued = new ArrayList<>();
    private boolean paused = false;

    Dispatcher(Engine engine) {
        this.engine = engine;
    }

    @Override
    public void start() {
    }

    @Override
    public synchronized void logEvent(String key, String eventId, long value, Object[] properties) {
        // No separator: key "a" with event id "b" gives name "ab".
        queued.add(new Event(key + eventId, value, properties));
    }

    @Override
    public void logError(String name, String reason, long code, Object[] stackTrace) {
        Log.error(name, reason);
    }

    @Override
    public synchronized void submit(Event event) {
        queued.add(event);
    }

    @Override
    public synchronized void pause() {
        paused = true;
    }

    @Override
    public synchronized void resume() {
        paused = false;
    }

    @Override
    public synchronized int getState() {
        // Uses Connection's constants and never reports STATE_STARTED.
        return paused ? Connection.STATE_PAUSED : Connection.STATE_IDLE;
    }

    @Override
    public synchronized void flush() {
        queued.clear();
    }
}
