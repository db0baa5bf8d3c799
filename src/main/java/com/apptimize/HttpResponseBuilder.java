/*
 * Fluent builder for HttpResponseRequest that holds a server date, a request time and a last
 * timestamp as longs. Each setter returns this for chaining, and build passes the builder to the
 * request constructor, which copies the three values.
 */
package com.apptimize;

class HttpResponseBuilder extends Request<HttpResponseBuilder, HttpResponseRequest> {

    long serverDate;
    long requestTime;
    long lastTimestamp;

    HttpResponseBuilder setServerDate(long serverDate) {
        this.serverDate = serverDate;
        return this;
    }

    HttpResponseBuilder setRequestTime(long requestTime) {
        this.requestTime = requestTime;
        return this;
    }

    HttpResponseBuilder setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
        return this;
    }

    @Override
    protected HttpResponseBuilder self() {
        return this;
    }

    @Override
    public HttpResponseRequest build() {
        return new HttpResponseRequest(this);
    }
}
