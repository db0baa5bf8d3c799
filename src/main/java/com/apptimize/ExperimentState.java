/*
 * Snapshot of app, session and experiment keys, a timestamp, a parsed repository and the active
 * experiment ids, which can be written to JSON and read back. fromJson requires a source object
 * and parses it into a repository. toJson writes the repository's raw JSON, so reading it back
 * parses the same input again. The with methods return copies that change only the ids or the
 * session key and share the same repository.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentState {
    private final String appKey;
    private final String sessionKey;
    private final String experimentKey;
    private final long timestamp;
    private final ExperimentRepository source;
    /**
     * The state's own copy, with null input becoming an empty set. getActiveIds returns this set
     * itself, so changes made through it alter the state.
     */
    private final Set<Long> activeIds;

    public ExperimentState(String appKey, String sessionKey, String experimentKey, long timestamp, ExperimentRepository source, Set<Long> activeIds) {
        this.appKey = appKey;
        this.sessionKey = sessionKey;
        this.experimentKey = experimentKey;
        this.timestamp = timestamp;
        this.source = source;
        this.activeIds = activeIds == null ? new HashSet<Long>() : new HashSet<Long>(activeIds);
    }

    public static ExperimentState fromJson(JSONObject json, SdkContext context) throws JSONException, ConfigException {
        JSONObject sourceJson = json.optJSONObject("source");
        // A missing source, or one that is not an object, fails with a config exception carrying
        // the whole JSON.
        if (sourceJson == null) {
            throw new ConfigException(json.toString());
        }
        Set<Long> ids = new HashSet<Long>();
        JSONArray array = json.optJSONArray("activeIds");
        for (int i = 0; array != null && i < array.length(); i++) {
            // getLong throws JSONException on a non-numeric element; duplicate ids collapse into
            // one entry in the set.
            ids.add(array.getLong(i));
        }
        // Absent keys become null and an absent timestamp becomes 0.
        return new ExperimentState(json.optString("appKey", null), json.optString("sessionKey", null), json.optString("experimentKey", null),
                json.optLong("timestamp", 0L), ExperimentRepository.fromJson(sourceJson, context), ids);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so null keys are left out and fromJson reads them back as
        // null.
        json.putOpt("appKey", appKey);
        json.putOpt("sessionKey", sessionKey);
        json.putOpt("experimentKey", experimentKey);
        json.put("timestamp", timestamp);
        json.put("source", source.getRawData());
        // The ids are written in the set's iteration order.
        json.put("activeIds", new JSONArray(activeIds));
        return json;
    }

    /**
     * A serialisation error is swallowed and gives an empty object, so callers never see a
     * JSONException.
     */
    public JSONObject getAttributes() {
        try {
            return toJson();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public ExperimentState withIds(Set<Long> ids) {
        return new ExperimentState(appKey, sessionKey, experimentKey, timestamp, source, ids);
    }

    /**
     * Only the session key changes; for example withIdentity("u2") keeps the app key, experiment
     * key, timestamp, source and ids.
     */
    public ExperimentState withIdentity(String identity) {
        return new ExperimentState(appKey, identity, experimentKey, timestamp, source, activeIds);
    }

    public Set<Long> getActiveIds() {
        return activeIds;
    }

    public ExperimentRepository getSource() {
        return source;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getExperimentKey() {
        return experimentKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
