/*
 * Walks a condition tree as a NodeVisitor and records its results into maps, a set and a list that
 * the caller supplies and keeps reading. These results are which experiment configs become active
 * and which variable values apply. Both visit methods first consult experimentGate, and the
 * variable visit also needs a current trigger from triggerFilter. Both of those package-private
 * fields must be assigned before the first visit, or a NullPointerException follows. Each visit
 * returns false.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigFilter extends NodeVisitor {
    private final Map<Long, ExperimentConfig> next;
    private final Map<Long, ExperimentConfig> activated;
    private final Set<Long> enqueued;
    private final Map<String, ExperimentValue> results;
    private final Map<String, Long> events;
    private final List<ExperimentInfo> matches;
    private final ConfigProvider provider;
    PassThroughTargetFilter triggerFilter;
    ExperimentGate experimentGate;

    public ConfigFilter(Map<Long, ExperimentConfig> next, Map<Long, ExperimentConfig> activated, Set<Long> enqueued, Map<String, ExperimentValue> results, Map<String, Long> events, List<ExperimentInfo> matches, ConfigProvider provider) {
        this.next = next;
        this.activated = activated;
        this.enqueued = enqueued;
        this.results = results;
        this.events = events;
        this.matches = matches;
        this.provider = provider;
    }

    /**
     * Records the id in enqueued whenever the gate is open, but activates a config only the first
     * time: a later pseudo-condition with the same id finds it in activated and adds no second
     * ExperimentInfo to matches.
     */
    @Override
    public boolean visit(PseudoCondition pseudoCondition) {
        if (!experimentGate.current()) {
            return false;
        }
        long id = pseudoCondition.getId();
        enqueued.add(id);
        ExperimentConfig config = next.get(id);
        if (config != null && !activated.containsKey(id)) {
            activated.put(id, config);
            matches.add(new ExperimentInfo(config.toJson()));
        }
        return false;
    }

    /**
     * Stores the built value under the variable name and records the id of the trigger in force,
     * so a later variable with the same name overwrites both entries.
     */
    @Override
    public boolean visit(VariableNode variableNode) {
        PseudoCondition trigger = triggerFilter.current();
        if (trigger == null || !experimentGate.current()) {
            return false;
        }
        results.put(variableNode.getName(), (ExperimentValue) ExperimentValueBuilder.build(variableNode.getData(), provider));
        events.put(variableNode.getName(), trigger.getId());
        return false;
    }
}
