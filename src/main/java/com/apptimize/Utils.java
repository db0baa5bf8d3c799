/*
 * Static helpers that filter map values by type, count non-null arguments, empty a directory tree
 * and build a per-device id lazily.
 */
package com.apptimize;

import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class Utils {
    private static String sessionId;

    private Utils() {
    }

    static <K, V> Map<K, V> castValues(Map<K, ?> map, Class<V> type) {
        Map<K, V> result = new HashMap<>();
        for (Map.Entry<K, ?> entry : map.entrySet()) {
            // Values of other types are left out, and so are nulls, since isInstance(null) is
            // false.
            if (type.isInstance(entry.getValue())) {
                result.put(entry.getKey(), type.cast(entry.getValue()));
            }
        }
        return result;
    }

    /**
     * Example: countNonNull("a", null, 3) returns 2.
     */
    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        // listFiles returns null for a non-directory or a read failure.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file);
            }
            // Children are deleted first so each directory is empty before its own deletion; the
            // top directory itself stays, and failed deletes are not reported.
            file.delete();
        }
    }

    // stable id of this device, derived from its build properties
    static synchronized String getSessionId() {
        if (sessionId == null) {
            // Computed once under the class lock as a name-based UUID from the bytes of the
            // concatenated fields.
            sessionId = UUID.nameUUIDFromBytes((Build.FINGERPRINT + Build.HARDWARE + Build.SERIAL).getBytes()).toString();
        }
        return sessionId;
    }
}
