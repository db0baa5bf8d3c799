package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

class ConfigSession {
    final List<JSONObject> pending = new ArrayList<>();
    private final List<JSONObject> received = new ArrayList<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final ConfigCallback target;

    ConfigSession(ConfigCallback target) {
        this.target = target;
    }

    ConfigCallback createListener() {
        return new PeListener(this);
    }

    synchronized void handle(JSONObject message) {
        received.add(message);
    }

    synchronized void reset() {
        received.clear();
        pending.clear();
    }

    void flush() {
        List<JSONObject> toApply;
        synchronized (this) {
            // Received messages are applied before pending ones, and both lists are emptied in the
            // same locked step, so a message arriving while the batch is applied waits for the
            // next flush.
            toApply = new ArrayList<>(received);
            toApply.addAll(pending);
            received.clear();
            pending.clear();
        }
        for (JSONObject message : toApply) {
            target.applyConfig(message);
        }
        // Runs even when nothing was queued.
        target.onConfigChanged();
    }

    void schedule(Runnable task) {
        executor.execute(task);
    }

    void delay(Runnable task) {
        // Fixed delay of three seconds.
        executor.schedule(task, 3000L, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdown lets already queued tasks finish but rejects new ones, so schedule or delay after
     * stop throws RejectedExecutionException.
     */
    void stop() {
        executor.shutdown();
    }
}
