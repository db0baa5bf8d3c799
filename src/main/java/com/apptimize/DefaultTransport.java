package com.apptimize;

public class DefaultTransport  extends AndMatcher
{
    public DefaultTransport(MatchVisitor visitor) {
        super(visitor, null);
        super.right = new NodeMatcher(this);
    }
}
