package com.apptimize;

public class VariantCandidate {
    public boolean accept(ExperimentVisitor sink) {
        return sink.visit(this);
    }
}
