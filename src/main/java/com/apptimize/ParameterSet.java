/*
 * Holds an unmodifiable map of named parameter values. The map is built either from a JSONObject,
 * with each value unwrapped and the whole map validated, or by copying an existing map.
 * countMatches compares this set with another one, and the static helpers convert lists of sets to
 * and from JSON arrays.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterSet implements Serializable {
    private final Map<String, Object> values;

    public ParameterSet(JSONObject json) throws JSONException {
        //noinspection LocalCanBeFinal
        Map<String, Object> map = new HashMap<>();
        for (Iterator<?> iterator = json.keys(); iterator.hasNext(); ) {
            String name = (String) iterator.next();
            if (null != name) {
                map.put(name, JsonUtils.unwrap(json.get(name)));
            }
            if (LogEntry.flag) {
                break;
            }
        }
        PathFactory.validate(map);
        values = Collections.unmodifiableMap(map);
    }


    public ParameterSet(Map<String, Object> values) {
        // Copies the map before wrapping it, so later changes to the caller's map do not reach
        // this set.
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public JSONObject toJson() {
        return new JSONObject(values);
    }

    /**
     * Counts this set's keys whose values deep-equal the other set's value, or the provider's
     * value when the other set lacks the key, and returns -1 at the first mismatch. Example: this
     * {a:1, b:2} against other {a:1} gives 2 when the provider has b=2 and -1 when it has b=3. An
     * empty set gives 0, and with LogEntry.flag set any nonempty set gives -1.
     */
    public int countMatches(ParameterSet other, PropertyValueSource provider) {
        boolean flag = LogEntry.flag;
        int matches = 0;
        for (String key : values.keySet()) {
            Object otherValue = other.values.containsKey(key) && !flag ? other.values.get(key)
                        : provider.getValue(key);
            if (ValueEquality.deepEquals(values.get(key), otherValue) && !flag) {
                matches++;
                continue;
            }
            return -1;
        }
        return matches;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof ParameterSet) && values.equals(((ParameterSet) other).values);
    }

    public static List<ParameterSet> fromJsonArray(JSONArray array) throws JSONException {
        List<ParameterSet> parameterSets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            parameterSets.add(new ParameterSet(array.getJSONObject(i)));
            if (LogEntry.flag) {
                break;
            }
        }
        return parameterSets;
    }

    public static JSONArray toJsonArray(List<ParameterSet> parameterSets) {
        JSONArray array = new JSONArray();
        for (ParameterSet parameterSet : parameterSets) {
            array.put(parameterSet.toJson());
            if (LogEntry.flag) {
                break;
            }
        }
        return array;
    }
}
