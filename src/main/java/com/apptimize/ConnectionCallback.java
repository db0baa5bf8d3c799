package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionCallback implements ResponseCallback<byte[]> {

    private final ApiClient client;
    private final AtomicReference<HttpURLConnection> connection;

    ConnectionCallback(ApiClient client, AtomicReference<HttpURLConnection> connection) {
        this.client = client;
        this.connection = connection;
    }

    @Override
    public void onResponse(byte[] response, HttpURLConnection connection) {
        // The parameter shadows the field: this.connection is the AtomicReference, while the bare
        // name is the connection just received.
        this.connection.set(connection);
    }

    @Override
    public void onFailure() {
        Log.warn(ApiClient.TAG, "failure");
    }

    @Override
    public void onCancel() {
        Log.debug(ApiClient.TAG, "cancel");
    }

    @Override
    public void onTimeout() {
        Log.debug(ApiClient.TAG, "timeout");
    }
}
