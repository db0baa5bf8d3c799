/*
 * Keeps a process-wide concurrent map from Property to the Method tracked for it. Tracking a
 * property again replaces its earlier method, and each call is logged.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MethodTracker {
    static final String TAG = MethodTracker.class.getSimpleName();
    static final Map<Property, Method> trackedMethods = new ConcurrentHashMap<Property, Method>();

    static void track(Property property, Method method) {
        trackedMethods.put(property, method);
        Log.debug(TAG, property.getName() + " " + method);
    }
}
