/*
 * Holds a reference to a view node tracker and defines no behavior of its own.
 */
package com.apptimize;

class ComponentHook {
    final ViewNodeTracker tracker;

    ComponentHook(ViewNodeTracker tracker) {
        this.tracker = tracker;
    }
}
