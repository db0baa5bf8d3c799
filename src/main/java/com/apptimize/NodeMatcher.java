/*
 * Matches a node when any direct child accepts the sink visitor; children are tried in order and
 * the first true return ends the search.
 */
package com.apptimize;

public class NodeMatcher extends MatchingVisitor
{
    private final MatchVisitor sink;

    public NodeMatcher(MatchVisitor sink)
    {
        this.sink = sink;
    }

    @Override
    public boolean matches(TreeNode event)
    {
        // Read once before the loop; when set, only the first child is tried.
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
