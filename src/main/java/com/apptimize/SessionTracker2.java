package com.apptimize;

final class SessionTracker2 {

    static boolean debug;

    private SessionTracker2() {
    }
}
