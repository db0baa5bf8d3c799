/*
 * AndMatcher built from exactly two visitors, adding no behavior of its own.
 */
package com.apptimize;

public class ChainFilter extends AndMatcher {
    public ChainFilter(MatchVisitor first, MatchVisitor second) {
        super(first, second);
    }
}
