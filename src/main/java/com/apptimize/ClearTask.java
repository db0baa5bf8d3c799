/*
 * Preferences writer that stages removal of every key; nothing is erased until the caller commits
 * or applies the editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class ClearTask implements PreferencesWriter {

    final ApptimizeStorage owner;

    ClearTask(ApptimizeStorage owner) {
        this.owner = owner;
    }

    @Override
    public void writeToPreferences(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
