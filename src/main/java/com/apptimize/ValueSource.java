package com.apptimize;

import java.util.Map;

public interface ValueSource {
    boolean has(String key);

    Object get(String key);

    Map<String, Object> getValues();
}
