package com.apptimize;

import org.json.JSONException;

interface Wrapper<T> {

    String getKey();

    void setValue(T value);

    boolean isUnset();

    Object getValue() throws JSONException;
}
