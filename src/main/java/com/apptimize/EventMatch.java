package com.apptimize;

public class EventMatch extends Experiment {
    private final String key;
    private final Object value;

    public EventMatch(long variantId, String event, String key, Object value) {
        super(variantId, event);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
