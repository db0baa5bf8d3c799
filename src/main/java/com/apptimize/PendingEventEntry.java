/*
 * Wraps a pending event with its timestamp and the sender's session id. Under org.json, a null
 * timestamp or session leaves that key out.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class PendingEventEntry extends JSONObject {
    PendingEventEntry(MessageSender sender, Long timestamp, PendingEvent event, ConfigContext context) throws JSONException {
        put("timestamp", timestamp);
        put("event", event);
        put("session", sender.sessionId);
    }
}
