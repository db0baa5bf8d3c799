package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DurationEvent extends EventRecord {

    private final long duration;

    public static DurationEventBuilder<?> builder() {
        return new DurationEventBuilderImpl();
    }

    protected DurationEvent(DurationEventBuilder<?> builder) {
        super(builder);
        duration = builder.duration;
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", duration);
    }

    @Override
    protected String getName() {
        return "";
    }

    @Override
    protected int getTypeId() {
        return 3;
    }

}
