/*
 * Store of attribute maps kept per scope, where every read returns a fresh merged copy. Writes go
 * through changed, which applies a partial update and reports whether anything differed; reads
 * layer DEFAULT, then CUSTOM, then OVERRIDES, so later scopes win on shared keys. All methods
 * synchronize on the instance, so the nested calls from getAll down to getForScope re-enter the
 * same lock.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

class AttributeStore implements ValueSource {
    private final Map<AttributeScope, Map<String, Object>> scopes = new EnumMap<AttributeScope, Map<String, Object>>(AttributeScope.class);

    AttributeStore() {
        // Every scope gets its own empty map up front, so later scopes.get calls never return
        // null.
        for (AttributeScope scope : AttributeScope.values()) {
            scopes.put(scope, new HashMap<String, Object>());
        }
    }

    synchronized boolean changed(AttributeScope scope, Map<String, Object> attributes) {
        // A null update is treated as no change and leaves the store untouched.
        if (attributes == null) {
            return false;
        }
        Map<String, Object> stored = scopes.get(scope);
        boolean changed = false;
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            Object value = entry.getValue();
            // A null value deletes the key and counts as a change only if the key existed; for
            // example, removing an absent "plan" leaves changed false.
            if (value == null) {
                changed |= stored.containsKey(entry.getKey());
                stored.remove(entry.getKey());
            } else if (!value.equals(stored.put(entry.getKey(), value))) {
                changed = true;
            }
        }
        return changed;
    }

    synchronized Map<String, Object> getForScope(AttributeScope scope) {
        // Returns a copy, so callers can mutate the result without touching the stored map.
        return new HashMap<String, Object>(scopes.get(scope));
    }

    synchronized Map<String, Object> getDefaults() {
        return getForScope(AttributeScope.DEFAULT);
    }

    /**
     * Example: DEFAULT {a=1, b=2} and CUSTOM {b=3} give {a=1, b=3}.
     */
    synchronized Map<String, Object> getGlobal() {
        Map<String, Object> global = getForScope(AttributeScope.DEFAULT);
        global.putAll(scopes.get(AttributeScope.CUSTOM));
        return global;
    }

    synchronized Map<String, Object> getAll() {
        Map<String, Object> all = getGlobal();
        all.putAll(scopes.get(AttributeScope.OVERRIDES));
        return all;
    }

    synchronized Map<String, Object> getByType(AttributeType type) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : getAll().entrySet()) {
            // Filters the fully merged view, so an override can change which entries a type
            // matches.
            if (type.matchesUnqualified(entry)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    synchronized void clear(AttributeScope scope) {
        // Empties the scope's map in place; the map itself stays, keeping the non-null rule from
        // the constructor.
        scopes.get(scope).clear();
    }

    @Override
    public synchronized boolean has(String key) {
        return getAll().containsKey(key);
    }

    @Override
    public synchronized Object get(String key) {
        return getAll().get(key);
    }

    @Override
    public synchronized Map<String, Object> getValues() {
        return getAll();
    }
}
