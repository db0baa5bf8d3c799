package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariableEntry extends JSONObject {
    VariableEntry(MessageSender sender, ApptimizeVar<?> variable, String type, Object defaultValue) throws JSONException {
        put("name", variable.name);
        put("type", type);
        put("defaultValue", defaultValue == null ? JSONObject.NULL : defaultValue);
    }
}
