package com.apptimize;

import java.util.List;

class StyleCollector extends NodeVisitor {

    final ExperimentRepository visitor;
    final List styles;

    StyleCollector(ExperimentRepository visitor, List result) {
        this.visitor = visitor;
        styles = result;
    }

    @Override
    public boolean visit(StyleGroup condition) {
        condition.collectStyles(styles);
        return true;
    }

    @Override
    public boolean visit(CompoundCondition condition) {
        styles.add(condition.getStyle());
        return true;
    }
}
