/*
 * Stack whose state is the innermost VariableNode on the walk, or null outside any.
 */
package com.apptimize;

class PassThroughFilter extends StateStack<VariableNode, VariableNode> {

    public PassThroughFilter() {
        super(VariableNode.class, null);
    }

    @Override
    protected VariableNode transform(VariableNode event) {
        return event;
    }
}
