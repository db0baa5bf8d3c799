package com.apptimize;

import org.json.JSONException;

interface Wrapper<T> {

    String getKey();

    void setValue(T value) throws JSONException;

    boolean isUnset();

    Object getValue() throws JSONException;
}
