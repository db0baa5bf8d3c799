/*
 * Double-dispatch interface: each node's accept method calls the visit overload for its own type,
 * so a visitor handles every node kind separately.
 */
package com.apptimize;

public interface MatchVisitor {
    boolean visit(ExperimentRepository experiment);

    boolean visit(VariableNode variableNode);

    boolean visit(IdCondition idCondition);

    boolean visit(ConfigurationSet configurationSet);

    boolean visit(PseudoCondition pseudoCondition);

    boolean visit(NameBuilder nameBuilder);

    boolean visit(CompoundCondition compoundCondition);

    boolean visit(ElementNode elementNode);
}
