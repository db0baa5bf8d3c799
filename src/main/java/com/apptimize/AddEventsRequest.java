/*
 * An EventRecord that writes its ParameterSet events as a JSON array under "events", with type id
 * 4 and an empty name. The constructor copies the builder's list, or starts empty if that list is
 * null, so later changes to the builder's list do not reach the request.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddEventsRequest extends EventRecord {

    private final List<ParameterSet> events;

    static ListRequestBuilder<?> builder() {
        return new ListRequestImpl();
    }

    AddEventsRequest(ListRequestBuilder<?> builder) {
        super(builder);
        events = builder.events == null ? new ArrayList<ParameterSet>() : new ArrayList<ParameterSet>(builder.events);
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        JSONArray array = new JSONArray();
        for (ParameterSet event : events) {
            array.put(event.toJson());
        }
        object.put("events", array);
    }

    @Override
    protected String getName() {
        return "";
    }

    @Override
    protected int getTypeId() {
        return 4;
    }
}
