/*
 * Visitor that feeds each visited node to an optional pre-order visitor and then an optional
 * post-order visitor, returning true if either returned true. Variable nodes and compound
 * conditions first pass through accepts hooks, and id conditions go through matches, so subclasses
 * can veto or redirect those node kinds.
 */
package com.apptimize;

public class CompositeVisitor implements MatchVisitor {
    MatchVisitor preOrder;
    MatchVisitor postOrder;

    public CompositeVisitor(MatchVisitor preOrder, MatchVisitor postOrder) {
        this.preOrder = preOrder;
        this.postOrder = postOrder;
    }

    protected boolean walk(TreeNode node) {
        // Both visitors run when present: postOrder is evaluated before stop is or-ed in, so a
        // true from preOrder never skips postOrder.
        boolean stop = preOrder != null && node.accept(preOrder);
        return (postOrder != null && node.accept(postOrder)) || stop;
    }

    public boolean accepts(VariableNode variableNode) {
        return true;
    }

    public boolean accepts(CompoundCondition compoundCondition) {
        return true;
    }

    public boolean matches(IdCondition idCondition) {
        return walk(idCondition);
    }

    @Override
    public boolean visit(ExperimentRepository experiment) {
        return walk(experiment);
    }

    @Override
    public boolean visit(VariableNode variableNode) {
        // A false from accepts skips both visitors and reports false.
        return accepts(variableNode) && walk(variableNode);
    }

    @Override
    public boolean visit(IdCondition idCondition) {
        return matches(idCondition);
    }

    @Override
    public boolean visit(ConfigurationSet configurationSet) {
        return walk(configurationSet);
    }

    @Override
    public boolean visit(PseudoCondition pseudoCondition) {
        return walk(pseudoCondition);
    }

    @Override
    public boolean visit(NameBuilder nameBuilder) {
        return walk(nameBuilder);
    }

    @Override
    public boolean visit(CompoundCondition compoundCondition) {
        return accepts(compoundCondition) && walk(compoundCondition);
    }

    @Override
    public boolean visit(ElementNode elementNode) {
        return walk(elementNode);
    }
}
