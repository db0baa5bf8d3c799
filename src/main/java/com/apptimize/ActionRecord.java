package com.apptimize;

public class ActionRecord extends Experiment {
    private final String kind;

    public ActionRecord(long variantId, String event, String kind) {
        super(variantId, event);
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }
}
