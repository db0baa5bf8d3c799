/*
 * Defers handing one JSON message to the listener owner's handle method until an executor runs it.
 */
package com.apptimize;

import org.json.JSONObject;

class ScheduledCallback implements Runnable {
    final PeListener listener;
    final JSONObject message;

    ScheduledCallback(PeListener listener, JSONObject message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.owner.handle(message);
    }
}
