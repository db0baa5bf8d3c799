/*
 * Event record for participation in one experiment. It is built through ParticipationEventBuilder
 * and serialized by the EventRecord base through the writeFields, getName and getTypeId hooks.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ParticipationEvent extends EventRecord {

    private final long experimentId;

    /**
     * Returns a fresh builder; if the experiment id is not set before build, it stays 0.
     */
    public static ParticipationEventBuilder<?> builder() {
        return new ParticipationEventBuilderImpl();
    }

    protected ParticipationEvent(ParticipationEventBuilder<?> builder) {
        super(builder);
        experimentId = builder.experimentId;
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", experimentId);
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
