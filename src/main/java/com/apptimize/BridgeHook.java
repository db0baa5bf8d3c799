/*
 * Holds a reference to a view node tracker and defines no behavior of its own.
 */
package com.apptimize;

class BridgeHook {
    final ViewNodeTracker tracker;

    BridgeHook(ViewNodeTracker tracker) {
        this.tracker = tracker;
    }
}
