/*
 * Node visitor that records the value of the variable currently selected by variableFilter into
 * the shared values map, provided ruleFilter reports it visible and the name is not yet recorded.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

public class AttributeFilter extends NodeVisitor {
    private final Map<String, ExperimentValue> values;
    private final Map<String, Long> events;
    private final List<ExperimentInfo> matches;
    private final ConfigProvider provider;
    /**
     * variableFilter and ruleFilter are not set by the constructor and must be assigned before
     * visit runs.
     */
    PassThroughFilter variableFilter;
    GateEvaluator ruleFilter;

    public AttributeFilter(Map<String, ExperimentValue> values, Map<String, Long> events, List<ExperimentInfo> matches, ConfigProvider provider) {
        this.values = values;
        this.events = events;
        this.matches = matches;
        this.provider = provider;
    }

    @Override
    public boolean visit(VariableNode variableNode) {
        VariableNode current = variableFilter.current();
        // The first value recorded for a name wins: an existing entry is never overwritten, and a
        // null current variable or an invisible rule skips the step.
        if (current == null || !ruleFilter.isVisible() || values.containsKey(current.getName())) {
            return false;
        }
        values.put(current.getName(), (ExperimentValue) ExperimentValueBuilder.build(current.getData(), provider));
        // Returns false whether or not a value was added.
        return false;
    }
}
