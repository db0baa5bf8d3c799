package com.apptimize;

import java.lang.reflect.Method;

class ViewGroupListener extends HookCallback {
    final ViewTracker tracker;

    ViewGroupListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void handleCall(Method method, Object target, Object[] args) {
        if (args != null && args.length > 1 && args[1] instanceof Integer) {
            tracker.viewIds.put(target, (Integer) args[1]);
        }
        for (ViewLifecycleListener listener : tracker.listeners) {
            listener.onAdded(target);
        }
    }
}
