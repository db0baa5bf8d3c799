package com.apptimize;

import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class DeviceInfo {
    private final Map<String, Object> properties;

    DeviceInfo(Map<String, Object> properties) {
        // Copied and then wrapped, so later changes to the caller's map don't show and callers of
        // getProperties can't modify it.
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    }

    Map<String, Object> getProperties() {
        return properties;
    }

    static String describe() {
        // Manufacturer, model, release and SDK level joined by single spaces.
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
    }
}
