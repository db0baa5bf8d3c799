/*
 * Wraps a Runnable that reload() runs on the caller's thread.
 */
package com.apptimize;

class SettingsStore {
    private final Runnable reloader;

    SettingsStore(Runnable reloader) {
        this.reloader = reloader;
    }

    void reload() {
        reloader.run();
    }
}
