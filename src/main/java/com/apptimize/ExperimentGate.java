/*
 * Keeps a boolean stack, starting at true, that decides per rule-set node whether it applies.
 */
package com.apptimize;

class ExperimentGate extends StateStack<RuleSetNode, Boolean> {

    GateEvaluator ruleFilter;
    RangeFilter rangeFilter;
    IdSetFilter idFilter;

    public ExperimentGate() {
        super(RuleSetNode.class, true);
    }

    @Override
    protected Boolean transform(RuleSetNode node) {
        boolean applies = current();
        applies = ruleFilter.isTracked() && applies;

        if (node instanceof ConfigurationSet) {
            applies = rangeFilter.current() && applies;
        }

        applies = ruleFilter.isEnabled() || applies;

        applies = idFilter.current() || applies;
        return applies;
    }
}
