/*
 * Callback pair: one call receives the activity on foreground, the other takes nothing on
 * background.
 */
package com.apptimize;

import android.app.Activity;

public interface ForegroundListener {
    void onForeground(Activity activity);

    void onBackground();
}
