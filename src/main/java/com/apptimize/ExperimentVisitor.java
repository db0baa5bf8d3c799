/*
 * Double-dispatch visitor with one boolean overload per visitable type; each type's accept picks
 * the overload that matches its own static type.
 */
package com.apptimize;

public interface ExperimentVisitor {
    boolean visit(ExperimentRepository experimentRepository);

    boolean visit(ExperimentTarget experimentTarget);

    boolean visit(ExperimentMatcher experimentMatcher);

    boolean visit(ExperimentDefinition experimentDefinition);

    boolean visit(Experiment experiment);

    boolean visit(VariantCandidate variantCandidate);

    boolean visit(CompoundCondition condition);

    boolean visit(ElementNode elementNode);
}
