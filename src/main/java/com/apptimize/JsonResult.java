/*
 * Stored value that returns the JSON object given at construction from toJson.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonResult extends StoredValue
{
    private JSONObject json;

    JsonResult(final JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject toJson() {
        return this.json;
    }
}
