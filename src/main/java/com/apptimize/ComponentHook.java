package com.apptimize;

class ComponentHook {
    final ViewTracker2 tracker;

    ComponentHook(ViewTracker2 tracker) {
        this.tracker = tracker;
    }
}
