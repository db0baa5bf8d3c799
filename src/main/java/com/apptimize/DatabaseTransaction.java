/*
 * Wraps one SQLite transaction, begun on the helper's writable database in the constructor, and
 * sends each read through the helper with that same database so reads see the transaction's
 * changes. Callers mark success with commitTransaction and must then call endTransaction.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class DatabaseTransaction implements StorageSession {

    final DatabaseHelper helper;
    protected SQLiteDatabase database;

    public DatabaseTransaction(DatabaseHelper helper) {
        this.helper = helper;
        database = helper.getWritableDatabase();
        database.beginTransaction();
    }

    @Override
    public void commitTransaction() {
        // Only flags the transaction. SQLite commits at endTransaction, or rolls back if this was
        // never called.
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        try {
            database.endTransaction();
        } finally {
            // Cleared even if ending throws, so any later call passes null to the helper.
            database = null;
        }
    }

    @Override
    public String getString(String key) {
        return helper.getString(database, key);
    }

    @Override
    public int count() {
        return helper.count(database);
    }

    @Override
    public JSONObject queryJson() {
        return helper.queryJson(database);
    }

    @Override
    public List<JSONObject> queryJsonList() {
        return helper.queryJsonList(database);
    }
}
