package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariableSet {
    private static final String KEY = ConditionList.STRINGS[0];

    private final List<Condition> items;

    private VariableSet(List<Condition> items) {
        this.items = items == null ? null : Collections.unmodifiableList(items);
    }

    static VariableSet fromJson(JSONObject json, SdkContext context) throws JSONException {
        JSONArray array = json.optJSONArray(KEY);
        if (array == null) {
            return new VariableSet(null);
        }
        List<Condition> items = new ArrayList<Condition>();
        for (int i = 0; i < array.length(); i++) {
            items.add(Condition.fromJson(array.getJSONObject(i), context));
        }
        return new VariableSet(items);
    }

    void writeTo(JSONObject json) throws JSONException {
        if (items != null) {
            JSONArray array = new JSONArray();
            for (Condition item : items) {
                array.put(item.toJson());
            }
            json.put(KEY, array);
        }
    }

    List<Condition> getItems() {
        return items;
    }
}
