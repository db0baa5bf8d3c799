/*
 * Wraps one JSON object per experiment and converts between a JSON array and a list of such
 * wrappers in both directions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentInfo {
    private final JSONObject data;

    ExperimentInfo(JSONObject data) {
        this.data = data;
    }

    public JSONObject toJson() {
        return data;
    }

    static List<ExperimentInfo> fromJsonArray(JSONArray array) throws JSONException {
        List<ExperimentInfo> infos = new ArrayList<ExperimentInfo>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when any element is not an object, and the
            // partial list is discarded.
            infos.add(new ExperimentInfo(array.getJSONObject(i)));
        }
        return infos;
    }

    static JSONArray toJsonArray(List<ExperimentInfo> infos) {
        JSONArray array = new JSONArray();
        for (ExperimentInfo info : infos) {
            // The stored objects go in as they are, so the array shares them with the wrappers.
            array.put(info.toJson());
        }
        return array;
    }
}
