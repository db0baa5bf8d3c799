/*
 * Runnable that reads one long from the owner's SharedPreferences for the given context and stores
 * it in an AtomicReference supplied by the caller, using defValue when the key is absent. A value
 * of another type stored under the key makes getLong throw ClassCastException.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class LongReadTask implements Runnable {

    final ApptimizeStorage owner;
    final AtomicReference<Long> value;
    final Context appContext;
    final String key;
    final long defValue;

    LongReadTask(ApptimizeStorage owner, AtomicReference<Long> value, Context appContext, String key, long defValue) {
        this.owner = owner;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        value.set(owner.getPreferences(appContext).getLong(key, defValue));
    }
}
