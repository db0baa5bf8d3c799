package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class ConfigStore {
    static final String TAG = ConfigStore.class.getSimpleName();
    static final Object queue = new Object();
    static boolean flag;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a View be collected once nothing else holds it, taking its listener entry with
     * it.
     */
    private final Map<View, ViewLayoutListener> layoutListeners = new WeakHashMap<View, ViewLayoutListener>();
    /**
     * Weak so that holding the last activity does not keep it from being garbage collected;
     * getActivity returns null once it is gone.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    public synchronized void onActivity(Activity current) {
        activity = new WeakReference<Activity>(current);
    }

    public synchronized Activity getActivity() {
        return activity.get();
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void schedule(Runnable task) {
        // On the main thread the task finishes before schedule returns; from any other thread it
        // runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public void onSnapshot() {
        checkMainThread();
    }

    public void onApply() {
        checkMainThread();
    }

    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.warn(TAG, Thread.currentThread().getName());
        }
    }

    public synchronized void addLayoutListener(View view, ViewLayoutListener listener) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Registering again for the same view removes the previous listener from the observer
        // first, so repeated calls never stack listeners.
        ViewLayoutListener old = layoutListeners.put(view, listener);
        if (old != null) {
            observer.removeOnGlobalLayoutListener(old);
        }
        observer.addOnGlobalLayoutListener(listener);
    }
}
