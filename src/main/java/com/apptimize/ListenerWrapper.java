package com.apptimize;

import android.app.Activity;

class ListenerWrapper implements ForegroundListener {
    final SessionTracker executor;
    final ForegroundListener listener;

    ListenerWrapper(SessionTracker executor, ForegroundListener listener) {
        this.executor = executor;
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
