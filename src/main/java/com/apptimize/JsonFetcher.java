/*
 * Asks the ApiClient for a JSON object and loads a successful response into the ExperimentManager
 * as a map. fetch gives a JsonResponseCallback a flag that starts false and returns the flag's
 * value as soon as fetchJson returns. A map conversion error is logged with the hash as its
 * message, and nothing is loaded. The other handlers only log: failure as a warning, cancel and
 * timeout at debug level.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

class JsonFetcher {

    private static final String TAG = JsonFetcher.class.getSimpleName();

    private final ApiClient apiClient;
    private final ExperimentManager manager;

    JsonFetcher(ApiClient apiClient, ExperimentManager manager) {
        this.apiClient = apiClient;
        this.manager = manager;
    }

    boolean fetch(String object, String urlsHash) {
        AtomicBoolean success = new AtomicBoolean(false);
        apiClient.fetchJson(object, urlsHash, new JsonResponseCallback(this, success, urlsHash));
        return success.get();
    }

    void handleResponse(JSONObject json, HttpURLConnection http, String urlsHash) {
        try {
            manager.loadFromMap(JsonUtils.toMap(json));
        } catch (JSONException e) {
            Log.error(TAG, urlsHash, e);
        }
    }

    void handleFailure() {
        Log.warn(TAG, "failure");
    }

    void handleCancel() {
        Log.debug(TAG, "not modified");
    }

    void handleTimeout() {
        Log.debug(TAG, "timeout");
    }
}
