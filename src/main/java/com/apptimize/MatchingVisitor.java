/*
 * Base for visitors that answer one yes-or-no question for every node type. Each visit overload
 * here passes its node to the single abstract matches method, so a subclass writes one check
 * instead of one per type. Each visited type is handed over as a TreeNode, which it must be for
 * these calls to compile.
 */
package com.apptimize;

public abstract class MatchingVisitor
implements MatchVisitor {
    public abstract boolean matches(TreeNode condition);

    @Override
    public boolean visit(ExperimentRepository experiment) {
        return this.matches(experiment);
    }

    @Override
    public boolean visit(VariableNode variableNode) {
        return this.matches(variableNode);
    }

    @Override
    public boolean visit(IdCondition idCondition) {
        return this.matches(idCondition);
    }

    @Override
    public boolean visit(ConfigurationSet configurationSet) {
        return this.matches(configurationSet);
    }

    @Override
    public boolean visit(PseudoCondition pseudoCondition) {
        return this.matches(pseudoCondition);
    }

    @Override
    public boolean visit(NameBuilder nameBuilder) {
        return this.matches(nameBuilder);
    }

    @Override
    public boolean visit(CompoundCondition compoundCondition) {
        return this.matches(compoundCondition);
    }

    @Override
    public boolean visit(ElementNode elementNode) {
        return this.matches(elementNode);
    }
}
