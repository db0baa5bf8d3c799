package com.apptimize;

import java.util.Timer;
import java.util.TimerTask;

class DelayedTimer {

    private final Runnable task;
    /**
     * Daemon thread, so the timer does not keep the process alive.
     */
    private final Timer timer = new Timer(true);
    private TimerTask pending;

    DelayedTimer(Runnable task) {
        this.task = task;
    }

    synchronized void schedule(long delayMs) {
        if (pending != null) {
            pending.cancel();
        }
        pending = new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        timer.schedule(pending, delayMs);
    }
}
