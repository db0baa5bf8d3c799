/*
 * Visitor that answers for pseudo conditions and variable nodes alike through skip.
 */
package com.apptimize;

public class NullFilter extends NodeVisitor {
    GateEvaluator ruleFilter;
    IdSetFilter keyFilter;
    ExperimentGate experimentGate;

    public NullFilter() {
    }

    /**
     * True when the gate is not current, or when none of tracked, enabled or key-matched holds.
     * All three fields must be set before any visit.
     */
    private boolean skip() {
        return !experimentGate.current() || !(ruleFilter.isTracked() || ruleFilter.isEnabled() || keyFilter.isMatched());
    }

    @Override
    public boolean visit(PseudoCondition pseudoCondition) {
        return skip();
    }

    @Override
    public boolean visit(VariableNode variableNode) {
        return skip();
    }
}
