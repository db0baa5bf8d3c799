/*
 * Event record with type id 8 that copies serverDate, requestTime and lastTimestamp from its
 * builder at construction and writes them under the same JSON keys. Any value never set on the
 * builder is written as 0, the default of its long fields.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class HttpResponseRequest extends EventRecord {

    private final long serverDate;
    private final long requestTime;
    private final long lastTimestamp;

    static HttpResponseBuilder builder() {
        return new HttpResponseBuilder();
    }

    HttpResponseRequest(HttpResponseBuilder builder) {
        super(builder);
        serverDate = builder.serverDate;
        requestTime = builder.requestTime;
        lastTimestamp = builder.lastTimestamp;
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("serverDate", serverDate);
        object.put("requestTime", requestTime);
        object.put("lastTimestamp", lastTimestamp);
    }

    @Override
    protected String getName() {
        return "";
    }

    @Override
    protected int getTypeId() {
        return 8;
    }
}
