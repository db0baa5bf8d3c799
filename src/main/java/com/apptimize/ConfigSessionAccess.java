package com.apptimize;

final class ConfigSessionAccess {
    private ConfigSessionAccess() {
    }
}
