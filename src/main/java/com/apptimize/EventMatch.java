/*
 * Experiment variant that also carries a key and a value, and adds both to the base JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMatch extends Experiment {
    private final String key;
    private final Object value;

    public EventMatch(long variantId, String event, String key, Object value) {
        super(variantId, event);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes that name, so a null value is left out instead
        // of being written as JSON null.
        return super.toJson().put("key", key).put("value", value);
    }
}
