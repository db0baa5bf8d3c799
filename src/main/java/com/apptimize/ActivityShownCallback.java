package com.apptimize;

import android.app.Activity;

class ActivityShownCallback extends ActivityCallback {
    final ActivityTracker2 activityTracker;

    ActivityShownCallback(ActivityTracker2 activityTracker) {
        super(null);
        this.activityTracker = activityTracker;
    }

    @Override
    protected void onActivity(Activity activity) {
        activityTracker.trackActivity(activity);
        activityTracker.onActivityShown(activity);
    }
}
