/*
 * Base class for a lock: subclasses supply acquire and release, and lock and unlock just call
 * them. release and unlock may throw IOException; acquire cannot.
 */
package com.apptimize;

import java.io.IOException;

abstract class Storage {

    static final String TAG = Storage.class.getSimpleName();

    public abstract void acquire();

    public abstract void release() throws IOException;

    public void lock() throws IOException {
        acquire();
    }

    public void unlock() throws IOException {
        release();
    }
}
