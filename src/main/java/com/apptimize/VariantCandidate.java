package com.apptimize;

public class VariantCandidate {
    public boolean accept(EventSink2 sink) {
        return sink.visit(this);
    }
}
