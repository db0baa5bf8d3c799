/*
 * Lazily creates and starts one process-wide HandlerThread, named after the class, on the first
 * getInstance call; getLooper returns that thread's looper. The synchronized getter keeps
 * concurrent first calls from creating two threads.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

final class HandlerThreadHolder {
    private static HandlerThreadHolder instance;
    private final HandlerThread thread;

    private HandlerThreadHolder() {
        thread = new HandlerThread(HandlerThreadHolder.class.getSimpleName());
        thread.start();
    }

    static synchronized HandlerThreadHolder getInstance() {
        if (instance == null) {
            instance = new HandlerThreadHolder();
        }
        return instance;
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}
