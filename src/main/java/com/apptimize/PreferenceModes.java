package com.apptimize;

final class PreferenceModes {

    static final int MULTI_PROCESS = 4;

    private PreferenceModes() {
    }
}
