package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigWrapper implements Wrapper<JSONObject> {

    private final ConfigTracker tracker;
    private final String key;

    ConfigWrapper(ConfigTracker tracker, String key) {
        this.tracker = tracker;
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setValue(JSONObject value) throws JSONException {
        // A null value is ignored, leaving the tracker's config as it was.
        if (value != null) {
            tracker.parseConfig(JsonUtils.toMap(value));
        }
    }

    @Override
    public boolean isUnset() {
        return tracker.getConfig() == null;
    }

    @Override
    public Object getValue() throws JSONException {
        // With no config set this throws NullPointerException, so callers check isUnset first.
        return tracker.getConfig().toJson();
    }
}
