/*
 * Walks a node tree and appends each PseudoCondition it visits to a list the caller supplies;
 * unlike VariantCollector, it does not collect VariableNode.
 */
package com.apptimize;

import java.util.List;

class VariantListCollector extends NodeVisitor {

    final ExperimentRepository repository;
    final List variants;

    VariantListCollector(ExperimentRepository repository, List result) {
        this.repository = repository;
        this.variants = result;
    }

    @Override
    public boolean visit(PseudoCondition action) {
        variants.add(action);
        return true;
    }

}
