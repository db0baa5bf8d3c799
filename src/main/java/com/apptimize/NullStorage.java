/*
 * Storage whose acquire and release do nothing.
 */
package com.apptimize;

class NullStorage extends Storage {

    @Override
    public void acquire() {
    }

    @Override
    public void release() {
    }
}
