/*
 * Builds a tree of nodes keyed by ParameterSet, where a path of parameter sets leads to a node
 * that holds the experiments inserted at its end. Every insert carries a depth stamp, and a node
 * whose stamp differs drops its old events before taking the new ones. retainDepth reports whether
 * a node was touched at the given depth and passes the pruning on to its children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MatchNode {
    private final ParameterSet parameterSet;
    private final NodeMatchSet children = NodeMatchSet.empty();
    private List<Experiment> events = new ArrayList<Experiment>();
    private Integer depth;

    private MatchNode(ParameterSet parameterSet) {
        this.parameterSet = parameterSet;
    }

    public static MatchNode create(List<ParameterSet> rest, List<Experiment> values, ParameterSet head, int depth) {
        MatchNode node = new MatchNode(head);
        node.insertPath(rest, values, 0, depth);
        return node;
    }

    public Integer getDepth() {
        return depth;
    }

    public Collection<Experiment> getEvents() {
        return events;
    }

    public ParameterSet getParameterSet() {
        return parameterSet;
    }

    public NodeMatchSet getMatchNodeSet() {
        return children;
    }

    /**
     * Reaching the end of the path (i at or past its size) adds the values here; otherwise
     * NodeMatchSet continues from index i. Inserts with the same depth accumulate, so two inserts
     * ending here at depth 5 leave both value lists.
     */
    void insertPath(List<ParameterSet> path, List<Experiment> values, int i, int depth) {
        if (this.depth == null || this.depth != depth) {
            events = new ArrayList<Experiment>();
        }
        this.depth = depth;
        if (i >= path.size()) {
            events.addAll(values);
        } else {
            children.insertPath(path, values, i, depth);
        }
    }

    boolean retainDepth(int depth) {
        if (this.depth == null || this.depth != depth) {
            return false;
        }
        children.retainDepth(depth);
        return true;
    }
}
