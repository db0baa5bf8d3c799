/*
 * Wall-clock milliseconds since the epoch, not monotonic.
 */
package com.apptimize;

final class Time {

    private Time() {
    }

    static long now() {
        return System.currentTimeMillis();
    }
}
