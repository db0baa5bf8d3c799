/*
 * A composite visitor. Its pre-order step pairs filter pushing with the given visitor, and its
 * post-order step pairs child dispatch with filter popping. Filters added through addFilter go
 * into a list these helper visitors receive through this object.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class ExperimentGroup extends CompositeVisitor {

    List<StateStack<?, ?>> filters = new ArrayList<StateStack<?, ?>>();

    public ExperimentGroup(MatchVisitor v) {
        super(null, null);

        // The global loopGuard is flipped only when Log.counter is nonzero.
        final boolean loops = StateStack.loopGuard;
        preOrder = new CompositeVisitor(new FilterPushVisitor(this), v);
        postOrder = new CompositeVisitor(new EventDispatcher(this), new FilterPopVisitor(this));
        if (Log.counter != 0)
            StateStack.loopGuard = !loops;
    }

    /**
     * Returns this so calls can be chained.
     */
    public ExperimentGroup addFilter(StateStack<?, ?> filter) {
        filters.add(filter);
        return this;
    }
}
