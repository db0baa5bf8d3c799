package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewListener extends HookCallback {
    final ViewTracker tracker;

    ViewListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void handleCall(Method method, Object target, Object[] args) {
        View view = target instanceof View ? (View) target : null;
        if (args != null) {
            for (Object arg : args) {
                if (view == null && arg instanceof View) {
                    view = (View) arg;
                }
            }
        }
        for (ViewLifecycleListener listener : tracker.listeners) {
            listener.bindView(target, view);
        }
    }
}
