/*
 * JSON object parsed from text. Its timestamp reads as null when absent, and org.json's optLong
 * gives 0 for a non-numeric value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class PendingEvent extends JSONObject {

    PendingEvent(String json) throws JSONException {
        super(json);
    }

    Long getTimestamp() {
        return has("timestamp") ? optLong("timestamp") : null;
    }
}
