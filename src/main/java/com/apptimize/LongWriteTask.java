/*
 * Preferences writer that puts one long under its key into the supplied editor; it neither commits
 * nor applies the edit itself.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongWriteTask implements PreferencesWriter {

    final ApptimizeStorage owner;
    final String key;
    final long value;

    LongWriteTask(ApptimizeStorage owner, String key, long value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void writeToPreferences(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putLong(key, value);
    }
}
