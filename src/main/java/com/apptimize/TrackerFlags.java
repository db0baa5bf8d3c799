/*
 * One global static debug switch, false until set.
 */
package com.apptimize;

final class TrackerFlags {

    static boolean debug;

    private TrackerFlags() {
    }
}
