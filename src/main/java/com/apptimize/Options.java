/*
 * Wraps a JSON object of options.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class Options {
    private final JSONObject values;

    private Options(JSONObject values) {
        this.values = values;
    }

    /**
     * The string round trip makes a deep copy, so later edits to the caller's object do not reach
     * it. toJson returns the held object itself.
     */
    public static Options fromJson(JSONObject json) throws JSONException {
        return new Options(new JSONObject(json.toString()));
    }

    public JSONObject toJson() {
        return values;
    }
}
