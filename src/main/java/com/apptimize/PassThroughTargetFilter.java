/*
 * Stack whose state is the innermost PseudoCondition on the walk, or null outside any.
 */
package com.apptimize;

class PassThroughTargetFilter extends StateStack<PseudoCondition, PseudoCondition> {

    public PassThroughTargetFilter() {
        super(PseudoCondition.class, null);
    }

    @Override
    protected PseudoCondition transform(PseudoCondition event) {
        return event;
    }
}
