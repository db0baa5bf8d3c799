/*
 * Walks a node tree and gathers PseudoCondition keys into a set, keeping a key only when the
 * evaluator reports not visible or the filter matches.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class KeyCollector extends NodeVisitor {
    /**
     * Being a set, it keeps each key once, however many nodes share it.
     */
    final Set<String> keys = new HashSet<String>();
    GateEvaluator evaluator;
    IdSetFilter filter;

    public KeyCollector(){}

    @Override
    public boolean visit(PseudoCondition action) {
        if (!evaluator.isVisible() || filter.isMatched()) {
            keys.add(action.getKey());
        }
        return true;
    }

}
