package com.apptimize;

import android.app.Activity;

class ActivityTrackerCallbacks implements ActivityLifecycleListener {
    final ActivityTracker tracker;

    private ActivityTrackerCallbacks(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity) {

        tracker.trackStarted(activity);
    }


    @Override
    public void onActivityStopped(Activity activity) {
        ActivityTracker.releaseActivity(tracker, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.trackResumed(activity);
        tracker.trackStarted(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityRestarted(Activity activity) {
        boolean shouldNotify;
        synchronized (tracker) {
            if (!tracker.startedActivities.contains(activity)) {
                return;
            }
            tracker.startedActivities.remove(activity);
            shouldNotify = tracker.startedActivities.isEmpty();
        }
        if (shouldNotify) {
            ActivityTracker.notifyStateChanged(tracker, !tracker.hasStartedActivities());
        }
    }

    /* synthetic */ ActivityTrackerCallbacks(ActivityTracker activityTracker, AccessTag accessTag) {
        this(activityTracker);
    }
}
