/*
 * Static holder for the app Context, the SDK context and a payload, plus a registry of per-method
 * hook callbacks. hook adds a callback under a method, creating a copy-on-write list on first use
 * and clearing the checked flag. collectIfNeeded then prunes empty lists once, until the next
 * hook. runCallbacks calls every callback for a method and passes the result through untouched.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class PayloadLoader {
    static final String TAG = PayloadLoader.class.getSimpleName();
    static boolean checked;
    private static final Map<Method, List<HookCallback>> hooks = new ConcurrentHashMap<>();
    private static Context context;
    private static SdkContext sdkContext;
    private static boolean simulateLive;
    private static boolean loaded;
    private static String payload;

    private PayloadLoader() {
    }

    /**
     * Always returns true after storing its arguments; it does not set loaded.
     */
    static synchronized boolean initialize(Context appContext, SdkContext services, boolean simulate) {
        context = appContext;
        sdkContext = services;
        simulateLive = simulate;
        return true;
    }

    /**
     * Marks the loader as loaded even when data is null or empty; hasPayload separates those
     * cases.
     */
    static synchronized void load(SdkContext services, Context appContext, String data) {
        sdkContext = services;
        context = appContext;
        payload = data;
        loaded = true;
    }

    static synchronized boolean isLoaded() {
        return loaded;
    }

    static synchronized boolean hasPayload() {
        return payload != null && payload.length() > 0;
    }

    static void collectIfNeeded() {
        if (checked) {
            return;
        }
        checked = true;
        // A ConcurrentHashMap view allows removal through its iterator, so pruning needs no extra
        // lock.
        for (Iterator<List<HookCallback>> it = hooks.values().iterator(); it.hasNext(); ) {
            if (it.next().isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * A callback's RuntimeException is logged and the remaining callbacks still run. The result is
     * returned unchanged whatever the callbacks do.
     */
    static Object runCallbacks(Object thisObj, Method method, Object result, Object[] args) {
        List<HookCallback> callbacks = hooks.get(method);
        if (callbacks != null) {
            for (HookCallback callback : callbacks) {
                try {
                    callback.handleCall(method, thisObj, args);
                } catch (RuntimeException e) {
                    Log.error(TAG, method.getName(), e);
                }
            }
        }
        return result;
    }

    static void hookMethodsByName(Class<?> type, String name, HookCallback callback) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                hook(method, callback);
            }
        }
    }

    /**
     * Skips the method if any list exists for it, even an empty one not yet pruned.
     */
    static void hookMethodIfAbsent(Method method, HookCallback callback) {
        if (!hooks.containsKey(method)) {
            hook(method, callback);
        }
    }

    private static void hook(Method method, HookCallback callback) {
        List<HookCallback> callbacks = hooks.get(method);
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
            hooks.put(method, callbacks);
        }
        callbacks.add(callback);
        checked = false;
    }
}
