/*
 * Holds a shared resolver that returns the part of a key after its last slash.
 */
package com.apptimize;

final class ExperimentKey {
    static final KeyResolver keyResolver = new KeyResolver();

    private ExperimentKey() {
    }

    static final class KeyResolver {
        String getUnqualifiedKey(String key) {
            if (key == null) {
                return null;
            }
            int separator = key.lastIndexOf('/');
            // A key with no slash gives null, not the whole key; for example a/b/c gives c and abc
            // gives null.
            return separator < 0 ? null : key.substring(separator + 1);
        }
    }
}
