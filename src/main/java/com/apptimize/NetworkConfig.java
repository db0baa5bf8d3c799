package com.apptimize;

class NetworkConfig implements ValueProvider {
    private final Activity2 storage;
    private volatile ExperimentState config;

    NetworkConfig(Activity2 storage) {
        this.storage = storage;
    }

    @Override
    public Activity2 provide() {
        return storage;
    }

    ExperimentState getConfig() {
        return config;
    }

    void setConfig(ExperimentState config) {
        this.config = config;
    }
}
