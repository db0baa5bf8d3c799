package com.apptimize;

import org.json.JSONObject;

class JsonResult extends StoredValue
{
    private JSONObject json;

    private JsonResult(final JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getJson() {
        return this.json;
    }
}
