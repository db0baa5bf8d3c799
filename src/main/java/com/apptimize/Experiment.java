package com.apptimize;

public class Experiment {
    private final long variantId;
    private final String event;

    public Experiment(long variantId, String event) {
        this.variantId = variantId;
        this.event = event;
    }

    public long getVariantId() {
        return variantId;
    }

    public String getEvent() {
        return event;
    }
}
