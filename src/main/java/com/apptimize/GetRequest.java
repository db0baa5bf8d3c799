/*
 * Event record carrying one count copied from a LocalResponseBuilder and written as the JSON field
 * "count"; its type id is 12 and its name is empty.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class GetRequest extends EventRecord {

    private final int count;

    static LocalResponseBuilder builder() {
        return new LocalResponseBuilder();
    }

    GetRequest(LocalResponseBuilder builder) {
        super(builder);
        count = builder.count;
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("count", count);
    }

    @Override
    protected String getName() {
        return "";
    }

    @Override
    protected int getTypeId() {
        return 12;
    }
}
