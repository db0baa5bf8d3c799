/*
 * Transaction-scoped reader: it can commit or end the transaction and read strings, counts or JSON
 * results.
 */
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
}
