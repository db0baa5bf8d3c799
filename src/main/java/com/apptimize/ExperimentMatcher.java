/*
 * Visitable node that passes itself to an experiment visitor and returns its answer.
 */
package com.apptimize;

public class ExperimentMatcher {
    public boolean accept(ExperimentVisitor sink) {
        return sink.visit(this);
    }
}
