/*
 * Pushes each visited node onto every filter of the group in list order; the pop visitor goes the
 * other way.
 */
package com.apptimize;

public class FilterPushVisitor extends EventVisitor {
    private final ExperimentGroup group;

    FilterPushVisitor(ExperimentGroup group) {
        this.group = group;
    }

    @Override
    public void dispatch(TreeNode node) {
        for (StateStack<?, ?> filter : group.filters) {
            filter.push(node);
        }
    }
}
