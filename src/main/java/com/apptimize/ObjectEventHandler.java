package com.apptimize;

import java.lang.reflect.Method;

/**
 * Hook callback that hands the object the call was made on to the activity tracker.
 */
class ObjectEventHandler extends HookCallback {
    final HookLifecycleSource activityTracker;

    ObjectEventHandler(final HookLifecycleSource activityTracker) {
        this.activityTracker = activityTracker;
    }

    @Override
    public void handleCall(Method method, final Object proxy, final Object[] args) {
        activityTracker.handleEvent(proxy);
    }
}
