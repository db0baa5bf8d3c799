/*
 * Size-bounded cache on an access-ordered LinkedHashMap: each get or put moves the key to the
 * newest end. A put that grows the map past maxSize drops the least recently used entry, so with
 * maxSize 2 a third key evicts whichever earlier key was touched least recently. Both methods
 * lock, because even a get reorders the map.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<T> implements Cache<T> {
    private final Map<Object, T> entries;

    public LruCache(final int maxSize) {
        this.entries = new LinkedHashMap<Object, T>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, T> eldest) {
                return size() > maxSize;
            }
        };
    }

    @Override
    public synchronized T get(Object key) {
        return entries.get(key);
    }

    @Override
    public synchronized void put(Object key, T value) {
        entries.put(key, value);
    }
}
