/*
 * What a foreground tracker offers: adding a ForegroundListener and asking whether the app is in
 * foreground.
 */
package com.apptimize;

interface ActivityCallbacks {
    void addListener(ForegroundListener listener);

    boolean isForeground();
}
