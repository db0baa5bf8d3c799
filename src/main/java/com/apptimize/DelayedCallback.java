package com.apptimize;

import org.json.JSONObject;

class DelayedCallback implements Runnable {
    final PeListener listener;
    final JSONObject message;

    DelayedCallback(PeListener listener, JSONObject message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.owner.pending.add(message);
    }
}
