/*
 * Wraps a task so that each run first records the current time in the owning TaskScheduler's
 * lastRunMillis, under that scheduler's monitor, and then runs the task.
 */
package com.apptimize;

class TimestampedRunnable implements Runnable {
    final TaskScheduler owner;
    final Runnable runnable;

    TimestampedRunnable(TaskScheduler parent, Runnable runnable) {
        this.owner = parent;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        synchronized (this.owner) {
            this.owner.lastRunMillis = System.currentTimeMillis();
        }
        this.runnable.run();
    }
}
