/*
 * Links one tracked class to the engine. track and updateVersion send the class name together with
 * the method name, version and arguments. receive looks up a method by name in a preloaded map and
 * calls it on the target through reflection. notifyListeners resumes the target.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

class EventTracker {
    static final String TAG = EventTracker.class.getSimpleName();
    private final Lifecycle target;
    private final Engine engine;
    private final String className;
    private final Map<String, Method> methods;

    EventTracker(Lifecycle target, Engine engine, String className, Map<String, Method> methods) {
        this.target = target;
        this.engine = engine;
        this.className = className;
        this.methods = methods;
    }

    void track(String methodName, long version, Object[] args) {
        engine.logEvent(className, methodName, version, args);
    }

    void track(String methodName, long version, Map<String, ?> values) {
        // The map is wrapped as the only element, so the engine receives a one-element array.
        track(methodName, version, new Object[]{values});
    }

    void updateVersion(long version) {
        engine.recordTiming(className, version);
    }

    long getCount(String methodName, Object[] args) {
        // Returns the target's duration, whatever method name or arguments are passed.
        return target.getDuration();
    }

    Object receive(String methodName, Object[] args) {
        Method method = methods.get(methodName);
        // An unknown name logs a warning and returns null, without calling anything.
        if (method == null) {
            Log.warn(TAG, className + methodName);
            return null;
        }
        // Any exception is logged and returned as null, including an exception thrown by the
        // method itself, which arrives wrapped in InvocationTargetException. Callers cannot tell a
        // failure from a method that returns null.
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.error(TAG, className + methodName, e);
            return null;
        }
    }

    EventTracker getNotifier() {
        return this;
    }

    void notifyListeners() {
        target.onResume();
    }
}
