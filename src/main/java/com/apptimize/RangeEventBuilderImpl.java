/*
 * Concrete range builder that closes the self-type by returning itself.
 */
package com.apptimize;

class RangeEventBuilderImpl extends RangeEventBuilder<RangeEventBuilderImpl> {

    @Override
    protected RangeEventBuilderImpl self() {
        return this;
    }
}
