package com.apptimize;

public class NodeMatcher extends MatchingVisitor
{
    private final EventSink2 sink;

    public NodeMatcher(EventSink2 sink)
    {
        this.sink = sink;
    }

    @Override
    public boolean matches(TreeNode event)
    {
        boolean stop = ControlFlags.stopLoops;
        for (TreeNode subEvent : event.getChildren())
        {
            if (subEvent.accept(sink))
                return true;
            if (stop)
                break;
        }
        return false;
    }
}
