/*
 * Lifecycle source backed by Application activity callbacks. create registers a
 * LifecycleDispatcher for the hub, and it returns null when the application context is not an
 * Application. attachActivity sends created, started and resumed to one listener before moving on
 * to the next.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class LifecycleHub implements LifecycleSource {
    final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    static LifecycleHub create(Context context) {
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof Application)) {
            return null;
        }
        LifecycleHub hub = new LifecycleHub();
        ((Application) appContext).registerActivityLifecycleCallbacks(new LifecycleDispatcher(hub));
        return hub;
    }

    @Override
    public void register(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void attachActivity(Activity activity) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityCreated(activity);
            listener.onActivityStarted(activity);
            listener.onActivityResumed(activity);
        }
    }
}
