/*
 * Builder with no extra fields; build wraps it in a SyncRequest.
 */
package com.apptimize;

public abstract class SyncRequestBuilder<T extends SyncRequestBuilder<T>>
        extends Request<T, SyncRequest> {

    @Override
    public SyncRequest build() {
        return new SyncRequest(this);
    }
}
