package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class VariantRange {
    private final int start;
    private final int end;

    public VariantRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    static VariantRange fromJson(JSONObject json) {
        return new VariantRange(json.optInt("start", 0), json.optInt("end", 0));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("start", start).put("end", end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
