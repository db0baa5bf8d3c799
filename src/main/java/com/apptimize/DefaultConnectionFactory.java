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
    public Transport create(URI uri, RequestOptions requestOptions, List<Pair<String, String>> list) {
        return new WebSocketConnection(uri, requestOptions, list);
    }
}
