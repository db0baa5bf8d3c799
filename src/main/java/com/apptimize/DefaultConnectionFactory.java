/*
 * Creates a new WebSocketConnection on every call to create, passing the URI, listener and headers
 * straight through. The ConnectionManager given at construction is kept in a field.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class DefaultConnectionFactory implements ConnectionFactory {
    final ConnectionManager manager;

    DefaultConnectionFactory(ConnectionManager connectionManager) {
        this.manager = connectionManager;
    }

    @Override
    public Transport create(URI uri, WebSocketListener listener, List<Pair<String, String>> headers) {
        return new WebSocketConnection(uri, listener, headers);
    }
}
