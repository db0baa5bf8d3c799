/*
 * Locked map from each id to its latest recorded time.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Timings {
    private final Map<Long, Long> times = new HashMap<Long, Long>();

    private Timings() {
    }

    public static Timings create() {
        return new Timings();
    }

    synchronized void record(long id, long time) {
        // Recording an id again overwrites its earlier time.
        times.put(id, time);
    }

    public synchronized Map<Long, Long> getTimes() {
        // Returns a read-only copy taken under the lock.
        return Collections.unmodifiableMap(new HashMap<Long, Long>(times));
    }
}
