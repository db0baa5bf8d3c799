/*
 * Base class for serialisable event records. The constructor copies the sequence, timestamps and
 * properties from a request builder. toJson writes the common fields and then lets subclasses add
 * their own through two hooks. Static helpers read the sequence, timestamp and property map back
 * out of such JSON. Subclasses supply the name and type id, and getStatus reuses the type id.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class EventRecord {

    static boolean enabled;
    static boolean stopEarly;
    static boolean breakFlag;
    static boolean loopGuard;

    private static final String SEQUENCE = "sequence";
    private static final String TIMESTAMP = "timestamp";
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String PROPERTIES = "properties";

    final long sequence;
    final long createdAt;
    final long sentAt;
    final long receivedAt;
    /**
     * The record's own copy of the builder's map, so later changes to the builder do not reach
     * this record.
     */
    private final Map<String, Object> properties;
    long latest;

    protected EventRecord(Request<?, ?> builder) {
        sequence = builder.sequence;
        createdAt = builder.createdAt;
        sentAt = builder.sentAt;
        receivedAt = builder.receivedAt;
        // A null builder map becomes an empty map, so getProperties never returns null.
        properties = builder.properties == null
                ? new HashMap<String, Object>() : new HashMap<String, Object>(builder.properties);
        // latest starts at the record's own sequence number; unlike the fields above it is not
        // final.
        latest = sequence;
    }

    /**
     * Hook for subclasses; the base version writes nothing. It runs after the common fields are
     * set, so a subclass that puts the same name overwrites them.
     */
    protected void writeFields(JSONObject object) throws JSONException {
    }

    /**
     * Second hook, run after writeFields on the same object; unlike writeFields it cannot throw
     * JSONException.
     */
    protected void writeExtras(JSONObject ext) {
    }

    protected abstract String getName();

    protected abstract int getTypeId();

    int getStatus() {
        return getTypeId();
    }

    List<Map<String, Object>> getConfigs() {
        return Collections.emptyList();
    }

    Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Example: sequence 7 created at 1000 gives
     * {"sequence":7,"timestamp":1000,"type":id,"name":name,"properties":{...}} before the hooks
     * add anything.
     */
    JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(SEQUENCE, sequence);
        object.put(TIMESTAMP, createdAt);
        object.put(TYPE, getTypeId());
        object.put(NAME, getName());
        object.put(PROPERTIES, JsonUtils.toJsonObject(properties));
        writeFields(object);
        writeExtras(object);
        return object;
    }

    static long readSequence(JSONObject json) throws JSONException {
        // getLong throws JSONException when the sequence is missing or not numeric; the timestamp
        // read below returns 0 instead.
        return json.getLong(SEQUENCE);
    }

    static long readTimestamp(JSONObject json) {
        return json.optLong(TIMESTAMP);
    }

    static Map<String, ?> readMap(JSONObject json) throws JSONException {
        // A missing properties entry, or one that is not an object, gives an immutable empty map.
        JSONObject map = json.optJSONObject(PROPERTIES);
        return map == null ? Collections.<String, Object>emptyMap() : JsonUtils.toStringMap(map);
    }
}
