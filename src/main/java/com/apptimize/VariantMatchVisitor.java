/*
 * Visitor that looks for the experiment whose variant id equals variantId, stores it in the shared
 * AtomicReference and returns true to signal the match; every other node type inherits the false
 * result from NoOpVisitor.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantMatchVisitor extends NoOpVisitor
{
    final long variantId;
    final ExperimentRepository repository;
    final AtomicReference found;

    VariantMatchVisitor(ExperimentRepository repository, long variantId, AtomicReference found)
    {
        this.repository = repository;
        this.variantId = variantId;
        this.found = found;
    }

    @Override
    public boolean visit(Experiment experiment)
    {
        if (experiment.getVariantId() == variantId)
        {
            found.set(experiment);
            // Returning true tells the traversal a match was found; on a mismatch the reference is
            // left untouched.
            return true;
        }
        return false;
    }
}
