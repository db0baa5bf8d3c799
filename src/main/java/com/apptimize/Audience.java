/*
 * Immutable list of variant ranges that round-trips through a JSON array, one JSON object per
 * range in array order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Audience {
    private final List<VariantRange> ranges;

    private Audience(List<VariantRange> ranges) {
        // The read-only wrapper views the given list; every caller passes a freshly built list, so
        // no outside reference can change it.
        this.ranges = Collections.unmodifiableList(ranges);
    }

    public static Audience empty() {
        return new Audience(new ArrayList<VariantRange>());
    }

    public static Audience fromJson(JSONArray array) throws JSONException {
        List<VariantRange> ranges = new ArrayList<VariantRange>();
        for (int i = 0; i < array.length(); i++) {
            // A non-object element makes getJSONObject throw JSONException, so no partial audience
            // is returned.
            ranges.add(VariantRange.fromJson(array.getJSONObject(i)));
        }
        return new Audience(ranges);
    }

    public List<VariantRange> getRanges() {
        return ranges;
    }

    public JSONArray toJsonArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (VariantRange range : ranges) {
            array.put(range.toJson());
        }
        return array;
    }
}
