/*
 * Callback contract for activity lifecycle transitions: each method receives the Activity
 * involved, and onSaveInstanceState has an empty default so implementers need not override it.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityLifecycleListener {
    public void onActivityResumed(Activity activity);

    public void onActivityStopped(Activity activity);

    public void onActivityCreated(Activity activity);

    public void onActivityPaused(Activity activity);

    public void onActivityDestroyed(Activity activity);

    public void onActivityStarted(Activity activity);

    public void onActivityRestarted(Activity activity);

    default void onSaveInstanceState(Activity activity) {}
}
