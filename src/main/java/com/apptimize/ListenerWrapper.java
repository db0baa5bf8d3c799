/*
 * ForegroundListener that forwards onForeground and onBackground to a wrapped listener, passing
 * the activity through, and also keeps a SessionTracker reference.
 */
package com.apptimize;

import android.app.Activity;

class ListenerWrapper implements ForegroundListener {
    final SessionTracker sessionTracker;
    final ForegroundListener listener;

    ListenerWrapper(SessionTracker sessionTracker, ForegroundListener listener) {
        this.sessionTracker = sessionTracker;
        this.listener = listener;
    }

    @Override
    public void onForeground(Activity activity) {
        listener.onForeground(activity);
    }

    @Override
    public void onBackground() {
        listener.onBackground();
    }
}
