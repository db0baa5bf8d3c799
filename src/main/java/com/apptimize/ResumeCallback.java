package com.apptimize;

class ResumeCallback implements Runnable {
    final ActivityTracker tracker;

    ResumeCallback(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.notifyForegrounded();
    }
}
