/*
 * Adds writes to the transaction session; the helper performs them on the open database, so saves
 * and removals commit or roll back with it.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class DatabaseWriter extends DatabaseTransaction implements ResultWriter {
    /**
     * The same helper the parent holds, kept again here for the write methods.
     */
    final DatabaseHelper helper;

    public DatabaseWriter(DatabaseHelper helper) {
        super(helper);
        this.helper = helper;
    }

    @Override
    public void saveProperty(String key, String value) {
        helper.saveProperty(database, key, value);
    }

    @Override
    public void removeProperty(String key) {
        helper.removeProperty(database, key);
    }

    @Override
    public void saveEvents(List<EventRecord> events) {
        helper.saveEvents(database, events);
    }

    @Override
    public void removeEvents(List<JSONObject> events) {
        helper.removeEvents(database, events);
    }
}
