package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class ConnectionManager {
    private final List<MonitorCallback> callbacks = new ArrayList<>();
    private boolean started = false;

    synchronized void register(MonitorCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void start() {
        List<MonitorCallback> toNotify;
        synchronized (this) {
            started = true;
            // Callbacks run on a copy outside the lock, so one may register or stop without
            // deadlock or ConcurrentModificationException.
            toNotify = new ArrayList<>(callbacks);
        }
        for (MonitorCallback callback : toNotify) {
            callback.onAvailable();
        }
    }

    synchronized void stop() {
        started = false;
        callbacks.clear();
    }

    synchronized boolean isStarted() {
        return started;
    }
}
