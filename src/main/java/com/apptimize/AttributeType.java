/*
 * Predicate deciding whether one attribute entry, judged by its key and value, belongs to this
 * type.
 */
package com.apptimize;

import java.util.Map;

public interface AttributeType {
    boolean matchesUnqualified(Map.Entry<String, Object> entry);
}
