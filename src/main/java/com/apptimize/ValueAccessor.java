package com.apptimize;

import org.json.JSONException;

interface ValueAccessor<T> {

    T parse(String value) throws JSONException;
}
