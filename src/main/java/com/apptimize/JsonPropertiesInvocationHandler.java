/*
 * Turns intercepted two-argument calls into tracked events. The first argument becomes the event
 * name, and the JSON object's entries become the parameter map passed to the shared tracker along
 * with the configured event type. A null or unconvertible JSON argument still produces an event,
 * just with an empty map.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hook callback for (String, JSONObject) calls: tracks an event named by the first
 * argument, with the entries of the JSON object as parameters.
 */
class JsonPropertiesInvocationHandler extends HookCallback {
    private static final String errorMessage = decode("");

    final HookEventTracker eventTracker;
    final EventType source;

    JsonPropertiesInvocationHandler(HookEventTracker eventTracker, EventType source) {
        this.eventTracker = eventTracker;
        this.source = source;
    }

    //strings are kept XOR-encoded
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys picked by its index modulo 5, and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void handleCall(Method method, Object proxy, Object[] args) {
        // The args array needs at least two elements, a String first and a JSONObject or null
        // second; otherwise the indexing or casts throw before any event is tracked.
        String eventName = (String) args[0];
        Map<String, Object> parameters = new HashMap<String, Object>();
        if (args[1] != null) {
            try {
                // If conversion throws, this assignment never takes effect, so the empty map
                // survives and the failure is only logged.
                parameters = JsonUtils.toStringMap((JSONObject) args[1]);
            } catch (JSONException ex) {
                Log.logError(HookEventTracker.TAG, errorMessage, ex);
            }
        }
        this.eventTracker.tracker.trackEvent(eventName, source, parameters);
    }
}
