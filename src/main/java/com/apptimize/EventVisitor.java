/*
 * Match visitor that sends every visit overload into one abstract dispatch method, so a subclass
 * handles every node kind in one place.
 */
package com.apptimize;

public abstract class EventVisitor implements MatchVisitor {
    public EventVisitor() {
    }

    /**
     * Receives each visited node whatever its concrete type.
     */
    public abstract void dispatch(TreeNode node);

    /**
     * All eight overloads pass through here, so each visit returns false once dispatch has run.
     */
    private boolean forward(TreeNode node) {
        dispatch(node);
        return false;
    }

    @Override
    public boolean visit(ExperimentRepository experiment) {
        return forward(experiment);
    }

    @Override
    public boolean visit(VariableNode variableNode) {
        return forward(variableNode);
    }

    @Override
    public boolean visit(IdCondition idCondition) {
        return forward(idCondition);
    }

    @Override
    public boolean visit(ConfigurationSet configurationSet) {
        return forward(configurationSet);
    }

    @Override
    public boolean visit(PseudoCondition pseudoCondition) {
        return forward(pseudoCondition);
    }

    @Override
    public boolean visit(NameBuilder nameBuilder) {
        return forward(nameBuilder);
    }

    @Override
    public boolean visit(CompoundCondition compoundCondition) {
        return forward(compoundCondition);
    }

    @Override
    public boolean visit(ElementNode elementNode) {
        return forward(elementNode);
    }
}
