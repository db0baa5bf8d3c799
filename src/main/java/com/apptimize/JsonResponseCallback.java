/*
 * Forwards a JSON request's outcome to its fetcher. It sets the shared success flag for a
 * response, a cancel or a timeout, but not for a failure. The URL hash is passed along with a
 * response.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class JsonResponseCallback implements ResponseCallback<JSONObject> {
    final JsonFetcher owner;
    final AtomicBoolean success;
    final String urlsHash;

    JsonResponseCallback(JsonFetcher owner, AtomicBoolean success, String urlsHash) {
        this.owner = owner;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onResponse(JSONObject json, HttpURLConnection http) {
        // Set before handing off, so the flag is already true while handleResponse runs.
        success.set(true);
        owner.handleResponse(json, http, urlsHash);
    }

    @Override
    public void onFailure() {
        owner.handleFailure();
    }

    @Override
    public void onCancel() {
        success.set(true);
        owner.handleCancel();
    }

    @Override
    public void onTimeout() {
        success.set(true);
        owner.handleTimeout();
    }
}
