/*
 * Replaces a null JSON object with a new empty one.
 */
package com.apptimize;

import org.json.JSONObject;

class MetadataParser {
    static JSONObject parse(JSONObject json) {
        return json == null ? new JSONObject() : json;
    }
}
