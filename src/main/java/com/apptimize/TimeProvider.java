/*
 * A clock plus locked stores of id-to-time pairs and an options list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TimeProvider {
    private final Map<Long, Long> times = new HashMap<Long, Long>();
    private List<Options> options = new ArrayList<Options>();

    long now() {
        return System.currentTimeMillis();
    }

    synchronized void record(Map<Long, Long> times) {
        // Merges the pairs; an id already present takes the newer value.
        this.times.putAll(times);
    }

    synchronized void setOptions(List<Options> options) {
        // Copies the list, so the caller's list can change afterwards without affecting this one.
        this.options = new ArrayList<Options>(options);
    }
}
