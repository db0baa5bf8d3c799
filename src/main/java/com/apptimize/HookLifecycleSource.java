/*
 * Turns raw activity events into ActivityLifecycleListener callbacks. It keeps weak sets of the
 * activities already reported as created and of the activities stopped but not finishing.
 * attachActivity replays created, started and resumed for one activity. handleEvent reports paused
 * and stopped, and also destroyed when the activity is finishing. Set updates happen under the
 * instance lock, and listener calls run outside it. While the static singleDispatch flag is set,
 * each dispatch reaches only the first listener.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class HookLifecycleSource implements LifecycleSource {
    static boolean singleDispatch;

    final ClassLoader classLoader;
    private final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Activity> trackedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private final Set<Activity> stoppedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    HookLifecycleSource(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public void register(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void attachActivity(Activity activity) {
        trackActivity(activity);
        onActivityVisible(activity);
        onActivityShown(activity);
    }

    void trackActivity(Activity activity) {
        boolean added;
        synchronized (this) {
            added = trackedActivities.add(activity);
        }
        // Created goes out once per tracked activity; a repeat call while the activity is still in
        // the set sends nothing.
        if (added) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityCreated(activity);
                if (singleDispatch) break;
            }
        }
    }

    void onActivityVisible(Activity activity) {
        boolean restarted;
        synchronized (this) {
            // Membership here means the activity was stopped earlier, so each listener gets
            // restarted before started.
            restarted = stoppedActivities.remove(activity);
        }
        for (ActivityLifecycleListener listener : listeners) {
            if (restarted) {
                listener.onActivityRestarted(activity);
            }
            listener.onActivityStarted(activity);
            if (singleDispatch) break;
        }
    }

    void onActivityShown(Activity activity) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityResumed(activity);
            if (singleDispatch) break;
        }
    }

    void handleEvent(Object target) {
        if (!(target instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) target;
        boolean finishing = activity.isFinishing();
        synchronized (this) {
            // A finishing activity leaves the tracked set, while any other activity is marked
            // stopped so its next onActivityVisible reports a restart.
            if (finishing) {
                trackedActivities.remove(activity);
            } else {
                stoppedActivities.add(activity);
            }
        }
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityPaused(activity);
            listener.onActivityStopped(activity);
            if (finishing) {
                listener.onActivityDestroyed(activity);
            }
            if (singleDispatch) break;
        }
    }
}
