/*
 * Builds an ActivityRegistry over the SdkContext and, when a LifecycleSource is given, registers
 * an adapter that feeds lifecycle events into it. With a null source, nothing reaches the
 * registry.
 */
package com.apptimize;

class ActivityMonitor {
    final ActivityRegistry registry;
    final SessionTracker store;

    ActivityMonitor(LifecycleSource lifecycleSource, SdkContext sdkContext, SessionTracker store) {
        this.registry = new ActivityRegistry(sdkContext);
        this.store = store;
        if (lifecycleSource != null) {
            lifecycleSource.register(new ActivityLifecycleAdapter(registry));
        }
    }
}
