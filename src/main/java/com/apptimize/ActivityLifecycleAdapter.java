/*
 * Forwards Android activity lifecycle callbacks to an ActivityRegistry. Started and restarted both
 * go to handleStarted, resumed goes to handleResumed, and stopped goes to the static
 * handleStopped, while created, paused and destroyed are ignored.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements ActivityLifecycleListener {
    final ActivityRegistry registry;

    ActivityLifecycleAdapter(ActivityRegistry activityRegistry) {
        registry = activityRegistry;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }


    @Override
    public void onActivityStopped(Activity activity) {
        ActivityRegistry.handleStopped(registry, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        registry.handleResumed(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        registry.handleStarted(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityRestarted(Activity activity) {
        // A restart is handled exactly like a start, so the registry never sees a separate restart
        // event.
        registry.handleStarted(activity);
    }
}
