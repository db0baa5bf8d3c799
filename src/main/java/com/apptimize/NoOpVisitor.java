/*
 * Base ExperimentVisitor whose every visit overload does nothing and returns false, so subclasses
 * override only the node types they handle; VariantMatchVisitor, for example, overrides just the
 * Experiment case and returns true when it finds its variant.
 */
package com.apptimize;

public class NoOpVisitor implements ExperimentVisitor
{
    @Override
    public boolean visit(ExperimentRepository experimentRepository)
    {
        return false;
    }

    @Override
    public boolean visit(ExperimentTarget experimentTarget)
    {
        return false;
    }

    @Override
    public boolean visit(ExperimentMatcher experimentMatcher)
    {
        return false;
    }

    @Override
    public boolean visit(ExperimentDefinition experimentDefinition)
    {
        return false;
    }

    @Override
    public boolean visit(Experiment experiment)
    {
        return false;
    }

    @Override
    public boolean visit(VariantCandidate variantCandidate)
    {
        return false;
    }

    @Override
    public boolean visit(CompoundCondition condition)
    {
        return false;
    }

    @Override
    public boolean visit(ElementNode elementNode)
    {
        return false;
    }
}
