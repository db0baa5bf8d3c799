/*
 * Preferences writer that stages one boolean under its key in the supplied editor; committing or
 * applying the editor is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class BooleanWriteTask implements PreferencesWriter {

    final ApptimizeStorage owner;
    final String key;
    final boolean value;

    BooleanWriteTask(ApptimizeStorage owner, String key, boolean value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void writeToPreferences(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putBoolean(key, value);
    }
}
