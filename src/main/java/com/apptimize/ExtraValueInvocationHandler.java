package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Hook callback that tracks an event named by the first argument,
 * storing the second argument under the extra value key when present.
 */
class ExtraValueInvocationHandler extends HookCallback {
    final HookEventTracker eventTracker;
    final String extraValueKey;
    final EventType source;

    ExtraValueInvocationHandler(HookEventTracker eventTracker, String extraValueKey, EventType source) {
        this.eventTracker = eventTracker;
        this.extraValueKey = extraValueKey;
        this.source = source;
    }

    @Override
    public void handleCall(Method method, Object proxy, Object[] args) {
        String eventName = (String) args[0];
        Map<String, Object> parameters = new HashMap<String, Object>();
        if (args[1] != null) {
            parameters.put(extraValueKey, args[1]);
        }
        this.eventTracker.tracker.trackEvent(eventName, source, parameters);
    }
}
