/*
 * Source of values looked up by string key.
 */
package com.apptimize;

public interface PropertyValueSource {
    Object getValue(String key);
}
