/*
 * Posts tasks to the main thread's looper through one shared Handler, created lazily on first use
 * under the class lock.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

final class Bus {

    static boolean flag;

    private static Handler handler;

    private Bus() {
    }

    static synchronized void post(Object queue, Runnable task) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(task);
    }
}
