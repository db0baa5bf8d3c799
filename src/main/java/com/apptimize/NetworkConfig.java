/*
 * Exposes a fixed Database as a ValueProvider and holds a replaceable ExperimentState. The field
 * is volatile, so a state set on one thread is seen by others.
 */
package com.apptimize;

class NetworkConfig implements ValueProvider {
    private final Database storage;
    private volatile ExperimentState config;

    NetworkConfig(Database storage) {
        this.storage = storage;
    }

    @Override
    public Database provide() {
        return storage;
    }

    ExperimentState getConfig() {
        return config;
    }

    void setConfig(ExperimentState config) {
        this.config = config;
    }
}
