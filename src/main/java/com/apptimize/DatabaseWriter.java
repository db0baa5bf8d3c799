package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class DatabaseWriter extends DatabaseTransaction implements ResultWriter {
    final DatabaseHelper helper;

    public DatabaseWriter(DatabaseHelper helper) {
        super(helper);
        this.helper = helper;
    }

    @Override
    public void onKeyValue(String key, String value) {
        helper.onKeyValue(database, key, value);
    }

    @Override
    public void onName(String name) {
        helper.onName(database, name);
    }

    @Override
    public void onExperiments(List<EventRecord> experiments) {
        helper.onExperiments(database, experiments);
    }

    @Override
    public void onEvents(List<JSONObject> events) {
        helper.onEvents(database, events);
    }
}
