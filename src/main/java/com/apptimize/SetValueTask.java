/*
 * Applies one PreferencesWriter to the owner's preferences and commits the result.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

class SetValueTask implements Runnable {

    final ApptimizeStorage owner;
    final Context appContext;
    final PreferencesWriter writer;

    SetValueTask(ApptimizeStorage owner, Context appContext, PreferencesWriter writer) {
        this.owner = owner;
        this.appContext = appContext;
        this.writer = writer;
    }

    @Override
    public void run() {
        SharedPreferences preferences = owner.getPreferences(appContext);
        SharedPreferences.Editor editor = preferences.edit();
        writer.writeToPreferences(preferences, editor);
        // commit writes synchronously, so this task blocks its thread until the write finishes;
        // its boolean result is not checked.
        editor.commit();
    }
}
