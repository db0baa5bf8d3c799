package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds assignments and recorded values keyed by id, and converts them to and from JSON.
 */
class LongMapCache {

    private Map<Long, Long> assignments;
    private Map<Long, Long> recordedValues;
    private static final String[] jsonKeys = unmask(new String[]{"6\u0004u0HX\u0016\u001d\u0011~IM|{Wfh\u000fwLFcjQ\u00183", "Ew(\\\u0007eF3aMWcS`gq]", "#BHhk\u0003\u001c\u0013fH^^kZ`vj\u0006\u000f6", "4\u000eoZE^d\\~n^L\u0016K^jxZmUi5\u0014\u0019RWer\u0007>f8\u0011|`zC\u0019QKz\u0016eG})", "7\u0006p_."});

    // Strings are stored XOR-masked and unmasked once when the class loads
    private static String[] unmask(String[] masked) {
        String[] result = new String[masked.length];
        for (int i = 0; i < masked.length; i++) {
            char[] chars = masked[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            result[i] = new String(chars).intern();
        }
        return result;
    }

    LongMapCache() {
        assignments = Collections.emptyMap();
        recordedValues = new HashMap<>();
    }

    private LongMapCache(final Map<Long, Long> assignments, 
                           final Map<Long, Long> recordedValues) {
        this.assignments = Collections.unmodifiableMap(new HashMap<>(assignments));
        this.recordedValues = new HashMap<>(recordedValues);
    }

    static LongMapCache fromJson(final JSONObject json) throws JSONException {
        final Map<Long, Long> assignments = parseLongMap(jsonKeys[1], json);
        final Map<Long, Long> recordedValues = parseLongMap(jsonKeys[2], json);
        return new LongMapCache(assignments, recordedValues);
    }

    private static Map<Long, Long> parseLongMap(final String key, final JSONObject json) throws JSONException {
        final Map<String, Long> mapWithStringKeys =
                JsonUtils.getTypedMap(key, json, Long.class);
        final Map<Long, Long> mapWithLongKeys = new HashMap<>();
        for(final Map.Entry<String, Long> entry : mapWithStringKeys.entrySet()) {
            try {
                mapWithLongKeys.put(Long.parseLong(entry.getKey()), entry.getValue());
            }
            catch(final NumberFormatException e) {
                throw new JSONException(jsonKeys[0] + entry.getKey());
            }
        }
        return mapWithLongKeys;
    }

    synchronized JSONObject toJson() throws JSONException {
        final JSONObject result = new JSONObject();
        result.put(jsonKeys[1], mapToJson(assignments));
        result.put(jsonKeys[2], mapToJson(recordedValues));
        return result;
    }

    private synchronized JSONObject mapToJson(final Map<Long, Long> map) {
        final Map<Object, Object> tempMap = new HashMap<>();
        for(final Map.Entry<Long, Long> entry : map.entrySet()) {
            tempMap.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return new JSONObject(tempMap);
    }

    /**
     * Restricts both maps to the given keys. Existing assignments are kept, keys without one
     * are assigned the given value, and recorded values are kept only for the given keys.
     * Returns true if either map changed.
     */
    synchronized boolean updateAssignments(final Set<Long> keys, final long value) {
        final Map<Long, Long> newAssignments = new HashMap<>();
        final Map<Long, Long> newRecordedCounts = new HashMap<>();
        if (keys != null) {
            for (Long key : keys) {
                if (assignments.containsKey(key)) {
                    newAssignments.put(key, assignments.get(key));
                } else {
                    newAssignments.put(key, value);
                }
                if (recordedValues.containsKey(key)) {
                    newRecordedCounts.put(key, recordedValues.get(key));
                }
            }
        }
        boolean updated = false;
        if (!assignments.equals(newAssignments)) {
            assignments = Collections.unmodifiableMap(newAssignments);
            updated = true;
        }
        if (!recordedValues.equals(newRecordedCounts)) {
            recordedValues = newRecordedCounts;
            updated = true;
        }
        return updated;
    }
    
    /**
     * If a variation has not already been recorded, mark it so and return true. Otherwise return false.
     */
    synchronized boolean recordIfAbsent(final long variationId, final long experimentId) {
        if(!recordedValues.containsKey(variationId)) {
            recordedValues.put(variationId, experimentId);
            return true;
        }
        return false;
    }

    synchronized boolean isRecorded(final long variationId) {
        return recordedValues.containsKey(variationId);
    }

    synchronized Map<Long, Long> getAssignments() {
        return assignments;
    }
    
    synchronized Map<Long, Long> getRecordedValues() {
        return Collections.unmodifiableMap(recordedValues);
    }
}
