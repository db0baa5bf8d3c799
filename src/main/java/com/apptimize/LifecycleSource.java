/*
 * Registration of lifecycle listeners plus a call that attaches an activity.
 */
package com.apptimize;

import android.app.Activity;

interface LifecycleSource {
    void register(ActivityLifecycleListener listener);

    void attachActivity(Activity activity);
}
