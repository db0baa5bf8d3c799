/*
 * Duration getter plus start, stop and resume callbacks.
 */
package com.apptimize;

interface Lifecycle {
    long getDuration();

    void onStart();

    void onStop();

    void onResume();
}
