package com.apptimize;

final class DebugFlags {

    static boolean offlineMode;
    static boolean DEBUG;
    static boolean trackingEnabled;

    private DebugFlags() {
    }
}
