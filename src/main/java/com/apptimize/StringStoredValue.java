/*
 * A stored string serialized as {"value": ...}.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringStoredValue extends StoredValue {

    private final String value;

    StringStoredValue(String value) {
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // org.json drops the key when value is null.
        return new JSONObject().put("value", value);
    }
}
