/*
 * Activity callback that registers each received activity with the lifecycle tracker and then
 * reports it as shown, always in that order.
 */
package com.apptimize;

import android.app.Activity;

class ActivityShownCallback extends ActivityCallback {
    final HookLifecycleSource activityTracker;

    ActivityShownCallback(HookLifecycleSource activityTracker) {
        super(null);
        this.activityTracker = activityTracker;
    }

    @Override
    protected void onActivity(Activity activity) {
        activityTracker.trackActivity(activity);
        activityTracker.onActivityShown(activity);
    }
}
