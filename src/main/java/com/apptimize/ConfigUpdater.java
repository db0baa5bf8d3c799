package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class ConfigUpdater {

    private final List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();

    synchronized void apply(List<Map<String, Object>> configs) throws JSONException {
        entries.addAll(configs);
    }

    synchronized List<Map<String, Object>> getEntries() {
        // A fresh list on each call, so callers can iterate while apply keeps appending; the maps
        // inside are the same objects, not copies.
        return new ArrayList<Map<String, Object>>(entries);
    }
}
