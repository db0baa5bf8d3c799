/*
 * Builds ParameterSet values and checks map values for allowed types.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathFactory {
    /**
     * With a null index the set is empty; otherwise it maps key to index.
     */
    public static ParameterSet create(Class<?> viewClass, String key, Integer index) {
        Map<String, Object> values = new HashMap<String, Object>();
        if (index != null) {
            values.put(key, index);
        }
        return new ParameterSet(values);
    }

    /**
     * Nulls and String, Number, Boolean, List or Map values pass. The first other value throws
     * IllegalArgumentException carrying its key.
     */
    public static void validate(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof List || value instanceof Map)) {
                throw new IllegalArgumentException(entry.getKey());
            }
        }
    }
}
