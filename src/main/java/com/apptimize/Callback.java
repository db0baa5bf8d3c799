/*
 * Response handler for a sync request: any response, whatever its content, marks the owner's token
 * sync as done, while failure, cancel and timeout are only logged and leave that flag unchanged.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class Callback implements ResponseCallback<JSONObject> {

    private final SyncRunnable owner;

    Callback(SyncRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response, HttpURLConnection connection) {
        owner.tokenSync.done.set(true);
    }

    @Override
    public void onFailure() {
        Log.warn(AppEnvironment.logTag, "failure");
    }

    @Override
    public void onCancel() {
        Log.debug(AppEnvironment.logTag, "cancel");
    }

    @Override
    public void onTimeout() {
        Log.debug(AppEnvironment.logTag, "timeout");
    }
}
