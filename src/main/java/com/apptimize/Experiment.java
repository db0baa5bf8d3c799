/*
 * Reference to a variant by id, with an optional event name. It converts to JSON and back, and
 * fromJson chooses a subtype from the names present.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class Experiment {
    private final long variantId;
    private final String event;

    public Experiment(long variantId, String event) {
        this.variantId = variantId;
        this.event = event;
    }

    public long getVariantId() {
        return variantId;
    }

    public String getEvent() {
        return event;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("variantId", variantId).put("event", event);
    }

    static Experiment fromJson(JSONObject json) throws JSONException {
        // getLong throws JSONException when variantId is missing.
        long variantId = json.getLong("variantId");
        // A missing event gives null because of the null fallback.
        String event = json.optString("event", null);
        // kind is checked before key, so an object with both becomes an action record. For example
        // {variantId:3,key:"k"} gives an EventMatch and {variantId:3} gives a plain Experiment.
        if (json.has("kind")) {
            return new ActionRecord(variantId, event, json.getString("kind"));
        }
        if (json.has("key")) {
            return new EventMatch(variantId, event, json.getString("key"), json.opt("value"));
        }
        return new Experiment(variantId, event);
    }
}
