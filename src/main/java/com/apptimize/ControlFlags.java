package com.apptimize;

final class ControlFlags {

    static boolean stopLoops;

    private ControlFlags() {
    }
}
