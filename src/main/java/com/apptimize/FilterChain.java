/*
 * Experiment group whose addFilter returns the chain itself, so calls can be chained.
 */
package com.apptimize;

public class FilterChain extends ExperimentGroup {
    public FilterChain(MatchVisitor visitor) {
        super(visitor);
    }

    @Override
    public FilterChain addFilter(StateStack<?, ?> filter) {
        super.addFilter(filter);
        return this;
    }
}
