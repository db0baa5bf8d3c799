package com.apptimize;

import java.util.List;

class VariantListCollector extends NodeVisitor {

    final ExperimentRepository visitor;
    final List variants;

    VariantListCollector(ExperimentRepository visitor, List result) {
        this.visitor = visitor;
        this.variants = result;
    }

    @Override
    public boolean visit(PseudoCondition action) {
        variants.add(action);
        return true;
    }

}
