/*
 * Parsed override record that keeps its key, an optional id and the full source JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class OverrideEntry {
    final String key;
    final Long id;
    final JSONObject data;

    private OverrideEntry(String key, Long id, JSONObject data) {
        this.key = key;
        this.id = id;
        this.data = data;
    }

    /**
     * A missing key throws JSONException; a missing id leaves id null.
     */
    static OverrideEntry fromJson(JSONObject json) throws JSONException {
        return new OverrideEntry(json.getString("key"), json.has("id") ? json.getLong("id") : null, json);
    }
}
