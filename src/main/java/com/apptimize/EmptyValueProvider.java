/*
 * Property source with no values: both lookup methods return null for every key.
 */
package com.apptimize;

public class EmptyValueProvider implements PropertyValueSource {
    public EmptyValueProvider() {
    }

    public Object provide(String key) {
        return null;
    }

    public Object getValue(String key) {
        return null;
    }
}
