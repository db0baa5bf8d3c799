package com.apptimize;

import java.util.List;

import org.json.JSONObject;

interface StorageSession {

    void commitTransaction();

    void endTransaction();

    String getString(String key);

    int count();

    JSONObject queryJson();

    List<JSONObject> queryJsonList();

    default JSONObject readConfig() {
        return queryJson();
    }

    default List<JSONObject> readEvents() {
        return queryJsonList();
    }

    default String read(String key) {
        return getString(key);
    }

    default void commit() {
        commitTransaction();
    }

    default void markSuccessful() {
        commitTransaction();
    }

    default void close() {
        endTransaction();
    }

    default void end() {
        endTransaction();
    }
}
