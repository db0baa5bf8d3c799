/*
 * Writer that puts one string under one key into a preferences editor; committing is left to the
 * caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StringWriteTask implements PreferencesWriter {

    final ApptimizeStorage owner;
    final String key;
    final String value;

    StringWriteTask(ApptimizeStorage owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void writeToPreferences(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // A null value acts like removing the key.
        editor.putString(key, value);
    }
}
