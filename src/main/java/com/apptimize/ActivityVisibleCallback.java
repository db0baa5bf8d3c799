package com.apptimize;

import android.app.Activity;

class ActivityVisibleCallback extends ActivityCallback {
    final ActivityTracker2 activityTracker;

    ActivityVisibleCallback(ActivityTracker2 activityTracker) {
        super(null);
        this.activityTracker = activityTracker;
    }

    @Override
    protected void onActivity(Activity activity) {
        activityTracker.onActivityVisible(activity);
    }
}
