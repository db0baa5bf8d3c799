/*
 * Tree node that has children and accepts a MatchVisitor, returning a boolean.
 */
package com.apptimize;

public interface TreeNode {
    Iterable<? extends TreeNode> getChildren();

    boolean accept(MatchVisitor visitor);
}
