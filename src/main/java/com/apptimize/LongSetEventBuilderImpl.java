/*
 * Concrete LongSetEventBuilder whose self returns this, closing the generic type.
 */
package com.apptimize;

class LongSetEventBuilderImpl extends LongSetEventBuilder<LongSetEventBuilderImpl> {

    @Override
    protected LongSetEventBuilderImpl self() {
        return this;
    }
}
