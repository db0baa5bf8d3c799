package com.apptimize;

import java.util.List;

class VariantCollector extends NodeVisitor {

    final ExperimentRepository visitor;
    final List variants;

    VariantCollector(ExperimentRepository visitor, List result) {
        this.visitor = visitor;
        this.variants = result;
    }

    @Override
    public boolean visit(PseudoCondition action) {
        variants.add(action);
        return true;
    }

    @Override
    public boolean visit(ClassCondition action) {
        variants.add(action);
        return true;
    }

}
