/*
 * Pair of calls: one writes metadata into JSON and the other reads it back.
 */
package com.apptimize;

import org.json.JSONObject;

public interface JsonEntity {
    void addMetadata(JSONObject json);

    void readMetadata(JSONObject metadata);
}
