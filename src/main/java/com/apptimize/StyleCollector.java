/*
 * Walks a node tree and gathers styles into a list the caller supplies: a StyleGroup adds its
 * styles through collectStyles, while a CompoundCondition adds its single style.
 */
package com.apptimize;

import java.util.List;

class StyleCollector extends NodeVisitor {

    final ExperimentRepository repository;
    /**
     * Raw list filled in visit order; duplicates are kept.
     */
    final List styles;

    StyleCollector(ExperimentRepository repository, List styles) {
        this.repository = repository;
        this.styles = styles;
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
