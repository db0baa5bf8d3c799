/*
 * Callbacks that bind a target to an activity or a view, unbind it, and report when it is added or
 * removed.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ViewLifecycleListener {

    public void attachActivity(Object target, Activity ref);

    public void bindView(Object target, View ref);

    public void unbindView(Object target);

    public void onAdded(Object target);

    public void onRemoved(Object target);
}
