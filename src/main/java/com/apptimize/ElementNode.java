/*
 * Leaf tree node that holds a read-only list of conditions. It has no children and passes itself
 * to either kind of visitor.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

public class ElementNode implements TreeNode {
    private final List<Condition> criteria;

    ElementNode(List<Condition> criteria) {
        // The wrapper is a view, so later changes to the list passed in still show through
        // getCriteria.
        this.criteria = Collections.unmodifiableList(criteria);
    }

    public List<Condition> getCriteria() {
        return criteria;
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean accept(MatchVisitor visitor) {
        return visitor.visit(this);
    }

    public boolean accept(ExperimentVisitor sink) {
        return sink.visit(this);
    }
}
