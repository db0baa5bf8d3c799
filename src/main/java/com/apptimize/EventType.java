/*
 * Event categories whose key is the lowercase constant name; for example SESSION gives session and
 * the prefix session_.
 */
package com.apptimize;

import java.util.Locale;

public enum EventType {
    METRIC,
    SYSTEM,
    SESSION,
    INTERACTION,
    NAVIGATION;

    public String getKey() {
        return name().toLowerCase(Locale.US);
    }

    public String getV3Prefix() {
        return getKey() + "_";
    }
}
