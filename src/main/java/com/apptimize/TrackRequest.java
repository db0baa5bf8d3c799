/*
 * Named tracking event record with type id 1 that carries an optional source type and a data
 * object, written out as JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TrackRequest extends EventRecord {

    private final String name;
    private final EventType source;
    private final JSONObject data;

    static RequestBuilder<?> builder() {
        return new Builder();
    }

    TrackRequest(RequestBuilder<?> builder) {
        super(builder);
        name = builder.name;
        source = builder.source;
        // Builds its own JSONObject from the builder's data; absent data stays null.
        data = builder.data == null ? null : new JSONObject(builder.data);
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("event", name);
        // Writes the enum constant's name; org.json drops keys whose value is null, so a missing
        // source or missing data leaves no key.
        object.put("source", source == null ? null : source.name());
        object.put("data", data);
    }

    @Override
    protected String getName() {
        return name;
    }

    @Override
    protected int getTypeId() {
        return 1;
    }

    static final class Builder extends RequestBuilder<Builder> {
        @Override
        protected Builder self() {
            return this;
        }
    }
}
