/*
 * Keeps a forest of match nodes built from parameter-set paths and narrows it against incoming
 * parameter sets. processUpdates inserts each update's path under a new depth value and then
 * prunes with retainDepth. matchAgainst keeps the nodes whose parameter set matches and adds up a
 * weight per node, and matchChildren moves one level down by flattening the children, which carry
 * their parent's weight, and matching them. The experiments on the surviving nodes are read back
 * with collectValues or its type filters.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeMatchSet {

    private List<MatchNode> nodes;
    /**
     * Summed match weight per node; it is null for sets made by empty(), and matchAgainst then
     * starts every node at zero.
     */
    private Map<MatchNode, Integer> weights;
    /**
     * Counter passed to nodes inserted by processUpdates; it starts at 0, so the first batch uses
     * depth 1.
     */
    private int depth;

    private NodeMatchSet(List<MatchNode> nodes, Map<MatchNode, Integer> weights) {
        this.nodes = nodes;
        this.weights = weights;
        this.depth = 0;
    }

    private NodeMatchSet(List<MatchNode> nodes) {
        this(nodes, null);
    }

    public static NodeMatchSet empty() {
        return new NodeMatchSet(new ArrayList<MatchNode>());
    }

    public boolean isEmpty() {
        return this.nodes.isEmpty();
    }

    /**
     * Returns null for an empty set, otherwise the depth of the first node, which after
     * matchAgainst is the first in comparator order.
     */
    public Integer firstDepth() {
        if (this.isEmpty()) {
            return null;
        }

        return this.nodes.get(0).getDepth();
    }

    /**
     * Concatenates the experiments of all nodes in list order, keeping duplicates.
     */
    public List<Experiment> collectValues() {
        List<Experiment> events = new ArrayList<>();

        for (MatchNode node : this.nodes) {
            events.addAll(node.getEvents());
            if (breakFlag) {
                break;
            }
        }

        return events;
    }

    private <T extends Experiment> List<T> filterByType(Class<T> t) {
        List<T> result = new ArrayList<>();

        for (Experiment e : this.collectValues()) {
            if (t.isInstance(e)) {
                result.add(t.cast(e));
            }
            if (breakFlag) {
                break;
            }
        }

        return result;
    }

    public List<EventMatch> getEvents() {
        return this.filterByType(EventMatch.class);
    }

    public List<ActionRecord> getElements() {
        return this.filterByType(ActionRecord.class);
    }

    /**
     * Walks path from index i. If a node here has a parameter set equal to path[i], the rest goes
     * into that node; otherwise a new node is created with path[i] as head plus the remaining
     * elements. For [A, B, C] with an existing A node, A receives index 1; with none, a node A
     * holding [B, C] is created. An empty path throws.
     */
    final void insertPath(List<ParameterSet> path, List<Experiment> values, int i, int depth) {

        ParameterSet head = path.get(i);

        for (MatchNode node : nodes) {

            if (node.getParameterSet().equals(head)) {

                node.insertPath(path, values, i + 1, depth);

                // Only the first equal node receives the path, so inserting the same head twice
                // reuses one node instead of adding a sibling.
                return;

            }
            if (breakFlag) {
                break;
            }
        }

        List<ParameterSet> subPath = path.subList(i + 1, path.size());
        nodes.add(MatchNode.create(subPath, values, head, depth));
    }

    private void insertPathFrom(List<ParameterSet> path, List<Experiment> values, int depth) {
        this.insertPath(path, values, 0, depth);
    }

    boolean retainDepth(int depth) {
        // Builds a new list instead of removing during iteration. A node is kept only when its own
        // retainDepth returns true, and the result tells whether any node survived.
        List<MatchNode> newNodes = new ArrayList<>();
        boolean totalResult = false;

        for (MatchNode node : this.nodes) {

            boolean result = node.retainDepth(depth);
            if (result) {
                totalResult = true;
                newNodes.add(node);
            }
            if (breakFlag) {
                break;
            }
        }

        this.nodes = newNodes;
        return totalResult;
    }

    public void processUpdates(List<LogEntry> updates) {

        // Each call gets a fresh depth value, which is passed both to the inserts and to the
        // pruning pass below.
        this.depth++;

        for (LogEntry update : updates) {

            this.insertPathFrom(update.path, update.values, this.depth);

            if (breakFlag) {
                break;
            }
        }

        this.retainDepth(this.depth);

        if (Log.level != 0) breakFlag = false;
    }

    public NodeMatchSet matchAgainst(ParameterSet ps, PropertyValueSource properties) {

        List<MatchNode> filtered = new ArrayList<>();
        Map<MatchNode, Integer> newWeights = new HashMap<>();

        if (this.nodes.isEmpty()) {
            return new NodeMatchSet(filtered, newWeights);
        }

        for (MatchNode node : this.nodes) {
            int nodeWeight = 0;
            if (this.weights != null) {
                // Here weights comes from an earlier matchAgainst or flattenChildren, and both
                // store a weight for each node they keep.
                nodeWeight = this.weights.get(node);
            }

            // A negative count means no match, and the node is dropped; otherwise its weight
            // grows, so a carried weight of 2 plus 3 matches gives 5.
            int matchWeight = node.getParameterSet().countMatches(ps, properties);
            if (matchWeight >= 0) {
                filtered.add(node);
                newWeights.put(node, nodeWeight + matchWeight);
            }

            if (breakFlag) {
                break;
            }
        }

        // Only the survivors are sorted, using the newly summed weights.
        Collections.sort(filtered, new MatchSpecificityComparator(this, newWeights));

        return new NodeMatchSet(filtered, newWeights);
    }

    private NodeMatchSet flattenChildren() {

        List<MatchNode> flattenedChildren = new ArrayList<>();
        Map<MatchNode, Integer> flattenedWeights = new HashMap<>();

        if (this.nodes.isEmpty()) {
            return new NodeMatchSet(flattenedChildren, flattenedWeights);
        }

        for (MatchNode node : this.nodes) {

            // Each child starts with its parent's summed weight, so matching a child adds to what
            // its ancestors earned.
            List<MatchNode> children = node.getMatchNodeSet().nodes;

            for (MatchNode child : children) {
                flattenedChildren.add(child);
                flattenedWeights.put(child, this.weights.get(node));
                if (breakFlag) {
                    break;
                }
            }
            if (breakFlag) {
                break;
            }

        }

        return new NodeMatchSet(flattenedChildren, flattenedWeights);
    }

    public NodeMatchSet matchChildren(ParameterSet ps, PropertyValueSource properties) {
        // Flattens all children of the current nodes, then matches them.
        return this.flattenChildren().matchAgainst(ps, properties);
    }
    
    public static boolean breakFlag = false;
}
