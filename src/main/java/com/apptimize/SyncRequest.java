/*
 * Event record with an empty name and the fixed type id 5, created through its self-typed Builder.
 */
package com.apptimize;

class SyncRequest extends EventRecord {

    static SyncRequestBuilder<?> builder() {
        return new Builder();
    }

    SyncRequest(SyncRequestBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected String getName() {
        return "";
    }

    @Override
    protected int getTypeId() {
        return 5;
    }

    /**
     * self() returns this so that inherited builder calls chain with the concrete type.
     */
    static final class Builder extends SyncRequestBuilder<Builder> {
        @Override
        protected Builder self() {
            return this;
        }
    }
}
