/*
 * Walks a node tree and appends every PseudoCondition and VariableNode it visits to a list the
 * caller supplies, in visit order.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends NodeVisitor {

    final ExperimentRepository repository;
    /**
     * Raw list that ends up holding both node kinds mixed together.
     */
    final List variants;

    VariantCollector(ExperimentRepository repository, List result) {
        this.repository = repository;
        this.variants = result;
    }

    @Override
    public boolean visit(PseudoCondition action) {
        variants.add(action);
        return true;
    }

    @Override
    public boolean visit(VariableNode action) {
        variants.add(action);
        return true;
    }

}
