package com.apptimize;

/**
 * Visitable node that passes itself to an experiment visitor and returns its answer.
 */
public class ExperimentTarget {
    public boolean accept(ExperimentVisitor sink) {
        return sink.visit(this);
    }
}
