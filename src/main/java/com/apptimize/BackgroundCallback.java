/*
 * Runnable that calls the tracker's notifyBackgrounded each time it runs.
 */
package com.apptimize;

class BackgroundCallback implements Runnable {
    final ActivityTracker tracker;

    BackgroundCallback(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.notifyBackgrounded();
    }
}
