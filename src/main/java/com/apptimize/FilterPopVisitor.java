package com.apptimize;

public class FilterPopVisitor extends EventVisitor {
    private final ExperimentGroup group;

    FilterPopVisitor(ExperimentGroup group) {
        this.group = group;
    }

    @Override
    public void dispatch(TreeNode node) {
        for (int i = group.experiments.size() - 1; i >= 0; i--) {
            group.experiments.get(i).pop(node);
        }
    }
}
