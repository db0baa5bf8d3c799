package com.apptimize;

final class Config2 {

    static boolean offlineMode;
    static boolean DEBUG;
    static boolean trackingEnabled;

    private Config2() {
    }
}
