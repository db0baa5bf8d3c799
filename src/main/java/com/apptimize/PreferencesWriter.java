/*
 * Receives preferences and their editor, to read values and queue writes.
 */
package com.apptimize;

import android.content.SharedPreferences;

public interface PreferencesWriter {
    void writeToPreferences(SharedPreferences preferences, SharedPreferences.Editor editor);
}
