/*
 * Fluent builder for GetRequest holding one count, which is 0 unless setCount is called; build
 * passes the builder itself to the request.
 */
package com.apptimize;

class LocalResponseBuilder extends Request<LocalResponseBuilder, GetRequest> {

    int count;

    LocalResponseBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    @Override
    protected LocalResponseBuilder self() {
        return this;
    }

    @Override
    public GetRequest build() {
        return new GetRequest(this);
    }
}
