/*
 * Activity callback that forwards each received activity to the lifecycle tracker as visible,
 * without registering it first as the shown callback does.
 */
package com.apptimize;

import android.app.Activity;

class ActivityVisibleCallback extends ActivityCallback {
    final HookLifecycleSource activityTracker;

    ActivityVisibleCallback(HookLifecycleSource activityTracker) {
        super(null);
        this.activityTracker = activityTracker;
    }

    @Override
    protected void onActivity(Activity activity) {
        activityTracker.onActivityVisible(activity);
    }
}
