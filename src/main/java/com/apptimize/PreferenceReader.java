/*
 * When run, reads one string preference into a shared reference, so the caller can collect the
 * result after the task finishes on another thread.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class PreferenceReader implements Runnable {
    final ApptimizeStorage owner;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final String defValue;

    PreferenceReader(ApptimizeStorage owner, AtomicReference value, Context appContext, String key, String defValue) {
        this.owner = owner;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Yields defValue when the key is absent. The reference is set even if the value is null.
        value.set(owner.getPreferences(appContext).getString(key, defValue));
    }
}
