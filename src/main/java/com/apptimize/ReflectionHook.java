/*
 * Calls named methods through a MethodDispatcher, and reports each successful call to an
 * EventTracker with the dispatcher's running call count.
 */
package com.apptimize;

class ReflectionHook {
    static final String TAG = ReflectionHook.class.getSimpleName();
    private final MethodDispatcher dispatcher;
    private final EventTracker tracker;

    ReflectionHook(MethodDispatcher dispatcher, EventTracker tracker) {
        this.dispatcher = dispatcher;
        this.tracker = tracker;
    }

    /**
     * Any exception from lookup, invocation or tracking is logged and yields null. A null return
     * therefore cannot be told apart from a method that returned null.
     */
    Object call(String methodName, Object... args) {
        try {
            Object result = dispatcher.dispatch(methodName, args);
            tracker.track(methodName, dispatcher.getDuration(), args);
            return result;
        } catch (Exception e) {
            Log.error(TAG, methodName, e);
            return null;
        }
    }

    void register(String methodName, Integer value) {
        call(methodName, value);
    }

    void add(String methodName, Request request, FlushStore store) {
        call(methodName, request, store);
    }
}
