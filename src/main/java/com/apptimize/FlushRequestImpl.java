/*
 * Concrete flush builder whose self returns this so that chained setters keep its type.
 */
package com.apptimize;

public class FlushRequestImpl extends FlushRequestBuilder<FlushRequestImpl> {

    @Override
    public FlushRequestImpl self() {
        return this;
    }
}
