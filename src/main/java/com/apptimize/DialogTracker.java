package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class DialogTracker {
    static final String TAG = DialogTracker.class.getSimpleName();
    final List<DialogListener> listeners = new CopyOnWriteArrayList<>();

    void addListener(DialogListener listener) {
        listeners.add(listener);
    }

    HookCallback createHandler() {
        return new DialogProxyHandler(this);
    }
}
