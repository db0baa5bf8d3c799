/*
 * Combines two match visitors. A node matches when the left visitor accepts it, and only otherwise
 * is the right visitor tried, whose answer is then returned.
 */
package com.apptimize;

public class AndMatcher
extends MatchingVisitor {

    protected MatchVisitor left;
    protected MatchVisitor right;

    public AndMatcher(MatchVisitor left, MatchVisitor right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean matches(TreeNode condition) {
        if (condition.accept(this.left)) {
            return true;
        } else {
            return condition.accept(this.right);
        }
    }
}
