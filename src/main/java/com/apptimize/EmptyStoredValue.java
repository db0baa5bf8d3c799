/*
 * Stored value whose JSON form is a new empty-marker object on each call.
 */
package com.apptimize;

import org.json.JSONObject;

class EmptyStoredValue extends StoredValue {

    @Override
    public JSONObject toJson() {
        return new EmptyJsonObject();
    }
}
