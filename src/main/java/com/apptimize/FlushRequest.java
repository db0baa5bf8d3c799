/*
 * An event record with no fields of its own; its builder is a FlushRequestImpl, its name is empty
 * and its type id is 14.
 */
package com.apptimize;

class FlushRequest extends EventRecord {

    static FlushRequestBuilder<?> builder() {
        return new FlushRequestImpl();
    }

    FlushRequest(FlushRequestBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected String getName() {
        return "";
    }

    @Override
    protected int getTypeId() {
        return 14;
    }
}
