/*
 * Parses a string as a JSON array and throws JSONException on malformed text.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

class JsonArrayAccessor implements ValueAccessor<JSONArray> {

    @Override
    public JSONArray parse(String value) throws JSONException {
        return new JSONArray(value);
    }
}
