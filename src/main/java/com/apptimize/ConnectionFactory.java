package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

interface ConnectionFactory {
    Transport create(URI uri, WebSocketListener listener, List<Pair<String, String>> headers);
}
