/*
 * Pops each visited node from the group's filters in reverse list order, the opposite of the push
 * visitor's order.
 */
package com.apptimize;

public class FilterPopVisitor extends EventVisitor {
    private final ExperimentGroup group;

    FilterPopVisitor(ExperimentGroup group) {
        this.group = group;
    }

    @Override
    public void dispatch(TreeNode node) {
        for (int i = group.filters.size() - 1; i >= 0; i--) {
            group.filters.get(i).pop(node);
        }
    }
}
