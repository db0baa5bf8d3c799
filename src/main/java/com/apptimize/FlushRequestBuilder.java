/*
 * Builder with no extra fields; build wraps it in a FlushRequest.
 */
package com.apptimize;

public abstract class FlushRequestBuilder<T extends FlushRequestBuilder<T>>
        extends Request<T, FlushRequest> {

    @Override
    public FlushRequest build() {
        return new FlushRequest(this);
    }
}
