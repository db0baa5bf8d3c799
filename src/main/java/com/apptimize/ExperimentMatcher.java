package com.apptimize;

public class ExperimentMatcher {
    public boolean accept(EventSink2 sink) {
        return sink.visit(this);
    }
}
