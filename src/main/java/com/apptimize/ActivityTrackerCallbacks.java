/*
 * Relays lifecycle callbacks to an ActivityTracker. Created, started, resumed and restarted become
 * tracker.onActivityStarted, stopped becomes onActivityStopped, and paused and destroyed do
 * nothing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTrackerCallbacks implements ActivityLifecycleListener {
    final ActivityTracker tracker;

    ActivityTrackerCallbacks(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity) {

        tracker.onActivityStarted(activity);
    }


    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityStopped(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onActivityStarted(activity);
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Delegates to onActivityResumed, so each start reaches the tracker as two
        // onActivityStarted calls.
        onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityRestarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }
}
