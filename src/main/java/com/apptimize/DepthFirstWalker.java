/*
 * Pairs a visitor with a NodeMatcher built around this walker itself.
 */
package com.apptimize;

public class DepthFirstWalker extends AndMatcher
{
    public DepthFirstWalker(MatchVisitor visitor) {
        super(visitor, null);
        super.right = new NodeMatcher(this);
    }
}
