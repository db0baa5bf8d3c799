/*
 * Holds an ExperimentEngine reference and a tag taken from the class name.
 */
package com.apptimize;

class HookEventTracker {
    static final String TAG = HookEventTracker.class.getSimpleName();
    final ExperimentEngine tracker;

    HookEventTracker(ExperimentEngine tracker) {
        this.tracker = tracker;
    }
}
