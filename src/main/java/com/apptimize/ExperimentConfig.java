/*
 * Pairs an experiment entry parsed from JSON with that same JSON, which toJson returns unchanged.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig {
    final ExperimentEntry experiment;
    private final JSONObject data;

    ExperimentConfig(ExperimentEntry experiment, JSONObject data) {
        this.experiment = experiment;
        this.data = data;
    }

    static ExperimentConfig fromJson(JSONObject json, SdkContext context) throws JSONException {
        // id and name are required and throw JSONException when missing. key and timestamp become
        // null when absent, and variantName falls back to null.
        ExperimentEntry entry = new ExperimentEntry(json.getLong("id"), json.getString("name"), json.has("key") ? json.getLong("key") : null,
                json.optString("variantName", null), json.has("timestamp") ? json.getLong("timestamp") : null);
        return new ExperimentConfig(entry, json);
    }

    JSONObject toJson() {
        return data;
    }
}
