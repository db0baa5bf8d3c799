/*
 * An ExperimentValue that also carries a nested type name, set once at construction and exposed
 * read-only.
 */
package com.apptimize;

import org.json.JSONObject;

public class NestedTypeValue extends ExperimentValue {
    private final String nestedType;

    NestedTypeValue(String type, String nestedType, boolean overridden, Object value, JSONObject data) {
        super(type, overridden, value, data);
        this.nestedType = nestedType;
    }

    public String getNestedType() {
        return nestedType;
    }
}
