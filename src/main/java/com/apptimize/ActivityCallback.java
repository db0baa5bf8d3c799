/*
 * A HookCallback that passes each intercepted call's target to onActivity when the target is an
 * Activity, and ignores calls on other targets. Subclasses decide what happens with that Activity.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

abstract class ActivityCallback extends HookCallback {

    ActivityCallback(AccessTag accessTag) {
    }

    @Override
    public void handleCall(Method method, Object target, Object[] args) {
        if (target instanceof Activity) {
            onActivity((Activity) target);
        }
    }

    protected abstract void onActivity(Activity activity);
}
