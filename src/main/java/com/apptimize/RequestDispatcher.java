/*
 * Schedules and performs uploads of experiment state for an attached ExperimentController.
 * requestUpdate and flushPending queue this runnable on the background executor, and run calls the
 * controller's uploadPending outside the lock. send builds one JSON body and posts it through
 * ApiClient, with this object as the response callback. State is guarded by this object's lock;
 * attach must come before any request takes effect, and close stops further scheduling as well as
 * runs not yet started.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RequestDispatcher implements Runnable, ResponseCallback<JSONObject> {
    private static final String TAG = RequestDispatcher.class.getSimpleName();

    private final ApiClient apiClient;
    private ExperimentController controller;
    ApptimizeManager handler;
    /**
     * Set while a run queued by requestUpdate has not yet started, so repeated update requests
     * collapse into one run.
     */
    private boolean scheduled = false;
    private boolean closed = false;
    private HttpURLConnection connection;

    RequestDispatcher(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    synchronized void attach(ExperimentController controller) {
        this.controller = controller;
        this.handler = controller.manager;
    }

    /**
     * Three calls before the executor starts the run queue it once; a call after the run begins
     * queues another.
     */
    synchronized void requestUpdate() {
        if (closed || scheduled || controller == null) {
            return;
        }
        scheduled = true;
        ThreadPools.backgroundExecutor.execute(this);
    }

    /**
     * Does not check or set scheduled, so it queues a run even when one is already pending.
     */
    synchronized void flushPending() {
        if (closed || controller == null) {
            return;
        }
        ThreadPools.backgroundExecutor.execute(this);
    }

    synchronized void close() {
        closed = true;
    }

    @Override
    public void run() {
        ExperimentController target;
        synchronized (this) {
            // Cleared before uploading, so a request arriving during the upload schedules a fresh
            // run instead of being dropped.
            scheduled = false;
            if (closed) {
                return;
            }
            target = controller;
        }
        // Called outside the lock, so requestUpdate, close and the synchronized callbacks are not
        // blocked for the length of the upload.
        target.uploadPending();
    }

    synchronized HttpURLConnection send(List<ExperimentEntry> runs, ExperimentState state, ExperimentResults results,
            Map<String, Object> globalAttributes, Map<String, Object> attributes, long revision,
            List<JSONObject> events, SnapshotData snapshot) {
        // Any JSONException while building the body is logged and returns null without posting.
        JSONObject body = new JSONObject();
        try {
            JSONArray runArray = new JSONArray();
            for (ExperimentEntry run : runs) {
                JSONObject entry = new JSONObject();
                entry.put("id", run.getId());
                entry.put("key", run.getKey());
                entry.put("name", run.getName());
                entry.put("variantName", run.getVariantName());
                runArray.put(entry);
            }
            body.put("runs", runArray);
            body.put("state", state.toJson());
            body.put("results", results.toJson());
            body.put("metrics", new JSONObject(results.getMetrics()));
            body.put("participations", new JSONArray(results.getParticipations()));
            body.put("globalAttributes", new JSONObject(globalAttributes));
            body.put("attributes", new JSONObject(attributes));
            body.put("revision", revision);
            body.put("events", new JSONArray(events));
            if (snapshot != null) {
                body.put("activeIds", new JSONArray(snapshot.getActiveIds()));
            }
        } catch (JSONException e) {
            Log.error(TAG, "upload body not built", e);
            return null;
        }
        // Cleared first, so the return value is the connection that onResponse stored while
        // postJson was running, or null otherwise.
        connection = null;
        apiClient.postJson(body.toString(), null, this);
        return connection;
    }

    @Override
    public synchronized void onResponse(JSONObject response, HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onFailure() {
        Log.warn(TAG, "upload failed");
    }

    @Override
    public void onCancel() {
        Log.debug(TAG, "upload not modified");
    }

    @Override
    public void onTimeout() {
        Log.debug(TAG, "upload skipped while offline");
    }
}
