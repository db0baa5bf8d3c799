package com.apptimize;

class BridgeHook {
    final ViewTracker2 tracker;

    BridgeHook(ViewTracker2 tracker) {
        this.tracker = tracker;
    }
}
