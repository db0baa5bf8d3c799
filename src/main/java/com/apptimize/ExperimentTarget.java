package com.apptimize;

public class ExperimentTarget {
    public boolean accept(EventSink2 sink) {
        return sink.visit(this);
    }
}
