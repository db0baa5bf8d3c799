/*
 * Visitor that records the current time for each pseudo condition while the gate is open.
 */
package com.apptimize;

public class TimingFilter extends NodeVisitor {
    private final Timings timings;
    ExperimentGate experimentGate;

    public TimingFilter(Timings timings) {
        this.timings = timings;
    }

    @Override
    public boolean visit(PseudoCondition pseudoCondition) {
        // experimentGate must be set first or this throws NullPointerException; the method always
        // returns false.
        if (experimentGate.current()) {
            timings.record(pseudoCondition.getId(), System.currentTimeMillis());
        }
        return false;
    }
}
