/*
 * Visits each child of a node with the host visitor, in list order.
 */
package com.apptimize;

public class EventDispatcher extends EventVisitor {

    private final MatchVisitor host;

    public EventDispatcher(MatchVisitor host) {
        this.host = host;
    }

    @Override
    public void dispatch(TreeNode node) {
        for (TreeNode child : node.getChildren()) {
            child.accept(host);
            // When the global loopGuard is set, only the first child is visited.
            if (StateStack.loopGuard)
                break;
        }
    }
}
