/*
 * Supplies a fresh EmptyJsonObject, typed as a plain JSONObject, on each call.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonFactory {
    public static JSONObject newEmptyJson() {
        return new EmptyJsonObject();
    }
}
