package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class DatabaseHelper extends SQLiteOpenHelper implements Database {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    DatabaseHelper(Context context, String name) {
        // Schema version 1 with no upgrade steps; raising the version would call the empty
        // onUpgrade and leave existing tables as they are.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, so saveProperty's CONFLICT_REPLACE overwrites an existing value;
        // sequence plays the same role for events.
        db.execSQL("CREATE TABLE properties (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE events (sequence INTEGER PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public StorageSession session() {
        return new DatabaseTransaction(this);
    }

    @Override
    public ResultWriter writer() {
        return new DatabaseWriter(this);
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // Opens or creates the database file on first use, which is when onCreate runs.
        return getWritableDatabase();
    }

    String getString(SQLiteDatabase db, String key) {
        try (Cursor cursor = db.rawQuery("SELECT value FROM properties WHERE key = ?", new String[] {key})) {
            // Null both for a missing key and for a stored null value.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    int count(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM events", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    JSONObject queryJson(SQLiteDatabase db) {
        // The event with the highest sequence; null when the table is empty or that row's JSON
        // fails to parse.
        try (Cursor cursor = db.rawQuery("SELECT json FROM events ORDER BY sequence DESC LIMIT 1", null)) {
            return cursor.moveToFirst() ? parse(cursor.getString(0)) : null;
        }
    }

    List<JSONObject> queryJsonList(SQLiteDatabase db) {
        List<JSONObject> events = new ArrayList<JSONObject>();
        // Ascending sequence order; unparsable rows are left out, so the list can be shorter than
        // count() reports.
        try (Cursor cursor = db.rawQuery("SELECT json FROM events ORDER BY sequence", null)) {
            while (cursor.moveToNext()) {
                JSONObject json = parse(cursor.getString(0));
                if (json != null) {
                    events.add(json);
                }
            }
        }
        return events;
    }

    void saveProperty(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Insert or replace: saving key "a" twice leaves one row holding the second value.
        db.insertWithOnConflict("properties", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void removeProperty(SQLiteDatabase db, String key) {
        db.delete("properties", "key = ?", new String[] {key});
    }

    void saveEvents(SQLiteDatabase db, List<EventRecord> events) {
        for (EventRecord event : events) {
            try {
                ContentValues values = new ContentValues();
                values.put("sequence", event.sequence);
                values.put("json", event.toJson().toString());
                // A record whose sequence already exists replaces the old row; one record failing
                // to serialize is logged and the rest are still saved.
                db.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (JSONException e) {
                Log.error(TAG, e.toString(), e);
            }
        }
    }

    void removeEvents(SQLiteDatabase db, List<JSONObject> events) {
        for (JSONObject event : events) {
            try {
                // The sequence is read back from each event's JSON; an event without one is logged
                // and the loop moves on.
                db.delete("events", "sequence = ?", new String[] {String.valueOf(EventRecord.readSequence(event))});
            } catch (JSONException e) {
                Log.error(TAG, e.toString(), e);
            }
        }
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.error(TAG, e.toString(), e);
            return null;
        }
    }
}
