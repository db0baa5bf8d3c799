/*
 * Event record with type id 7 that carries a set of event ids and a data map, built through its
 * Builder and written out as JSON.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UploadRequest extends EventRecord {

    private final Set<Long> eventIds;
    private final Map<String, Object> data;

    static Builder builder() {
        return new Builder();
    }

    UploadRequest(Builder builder) {
        super(builder);
        // Copies the ids so later builder changes do not show, and turns null into an empty set;
        // the data map is kept by reference.
        eventIds = builder.eventIds == null ? new HashSet<Long>() : new HashSet<Long>(builder.eventIds);
        data = builder.data;
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        // Ids are written as a JSON array in HashSet order, which is unspecified; null data leaves
        // the key out.
        object.put("eventIds", new JSONArray(eventIds));
        object.put("data", data == null ? null : new JSONObject(data));
    }

    @Override
    protected String getName() {
        return "";
    }

    @Override
    protected int getTypeId() {
        return 7;
    }

    /**
     * Setters return the builder for chaining, and each build call makes a new record.
     */
    static final class Builder extends Request<Builder, UploadRequest> {

        Set<Long> eventIds;
        Map<String, Object> data;

        Builder setEventIds(Set<Long> eventIds) {
            this.eventIds = eventIds;
            return this;
        }

        Builder setData(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public UploadRequest build() {
            return new UploadRequest(this);
        }
    }
}
