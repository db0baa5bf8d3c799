/*
 * Runnable that reads one boolean preference through the storage owner and publishes it in a
 * shared AtomicReference, falling back to defValue when the key is absent.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class BooleanReadTask implements Runnable {

    final ApptimizeStorage owner;
    final AtomicReference<Boolean> value;
    final Context appContext;
    final String key;
    final boolean defValue;

    BooleanReadTask(ApptimizeStorage owner, AtomicReference<Boolean> value, Context appContext, String key, boolean defValue) {
        this.owner = owner;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // The AtomicReference makes the result visible to whichever thread reads it after run.
        value.set(owner.getPreferences(appContext).getBoolean(key, defValue));
    }
}
