package com.apptimize;

import java.util.List;

class VariantCollector extends NodeVisitor {

    final ExperimentVisitor visitor;
    final List variants;

    VariantCollector(ExperimentVisitor visitor, List result) {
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
