/*
 * Four request outcomes; a response arrives together with its connection.
 */
package com.apptimize;

import java.net.HttpURLConnection;

public interface ResponseCallback<T> {
    void onResponse(T response, HttpURLConnection connection);

    void onFailure();

    void onCancel();

    void onTimeout();
}
