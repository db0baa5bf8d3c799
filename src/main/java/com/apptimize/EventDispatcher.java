package com.apptimize;

public class EventDispatcher extends EventVisitor {

    private final MatchVisitor host;

    public EventDispatcher(MatchVisitor host) {
        this.host = host;
    }

    @Override
    public void dispatch(TreeNode event) {
        for (TreeNode c : event.getChildren()) {
            c.accept(host);
            if (StateStack.loopGuard)
                break;
        }
    }
}
