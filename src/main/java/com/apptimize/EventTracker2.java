package com.apptimize;

class EventTracker2 {
    static final String TAG = EventTracker2.class.getSimpleName();
    final ExperimentEngine tracker;

    EventTracker2(ExperimentEngine tracker) {
        this.tracker = tracker;
    }
}
