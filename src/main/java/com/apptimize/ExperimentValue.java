/*
 * Immutable typed value with an overridden flag and the JSON it was built from; the JSON is kept
 * as given.
 */
package com.apptimize;

import org.json.JSONObject;

public class ExperimentValue {
    private final String type;
    private final boolean overridden;
    /**
     * Null when the source JSON has no value or an explicit null.
     */
    private final Object value;
    private final JSONObject data;

    ExperimentValue(String type, boolean overridden, Object value, JSONObject data) {
        this.type = type;
        this.overridden = overridden;
        this.value = value;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public boolean isOverridden() {
        return overridden;
    }

    public Object getValue() {
        return value;
    }

    public JSONObject getData() {
        return data;
    }
}
