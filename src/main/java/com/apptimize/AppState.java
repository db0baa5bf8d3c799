/*
 * The app's foreground state, with PENDING_BACKGROUND as a third value besides BACKGROUND and
 * FOREGROUND.
 */
package com.apptimize;

enum AppState {
    BACKGROUND,
    PENDING_BACKGROUND,
    FOREGROUND
}
