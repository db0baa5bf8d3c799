package com.apptimize;

public class ExperimentDefinition {
    public boolean accept(EventSink2 sink) {
        return sink.visit(this);
    }
}
