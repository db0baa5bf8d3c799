/*
 * Base visitor whose every visit returns false, so subclasses override only the node types they
 * handle. It also declares a StyleGroup overload that MatchVisitor lacks, so callers holding only
 * a MatchVisitor reference cannot select it.
 */
package com.apptimize;

public abstract class NodeVisitor implements MatchVisitor {
    public NodeVisitor() {
    }

    public boolean visit(StyleGroup styleGroup) {
        return false;
    }

    @Override
    public boolean visit(ExperimentRepository experiment) {
        return false;
    }

    @Override
    public boolean visit(VariableNode variableNode) {
        return false;
    }

    @Override
    public boolean visit(IdCondition idCondition) {
        return false;
    }

    @Override
    public boolean visit(ConfigurationSet configurationSet) {
        return false;
    }

    @Override
    public boolean visit(PseudoCondition pseudoCondition) {
        return false;
    }

    @Override
    public boolean visit(NameBuilder nameBuilder) {
        return false;
    }

    @Override
    public boolean visit(CompoundCondition compoundCondition) {
        return false;
    }

    @Override
    public boolean visit(ElementNode elementNode) {
        return false;
    }
}
