package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

interface ConnectionFactory {
    Connection2 create(URI uri, RequestOptions requestOptions, List<Pair<String, String>> headers);
}
