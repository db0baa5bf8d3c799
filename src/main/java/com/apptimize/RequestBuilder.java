/*
 * Builder for track events. It adds a name, an event source and an optional data map to the base
 * stamps, and build wraps it in a TrackRequest.
 */
package com.apptimize;

import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder<T>>
        extends Request<T, TrackRequest> {

    String name;
    EventType source;
    Map<String, Object> data;

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setSource(EventType newSource) {
        source = newSource;
        return self();
    }

    /**
     * Stores the map reference as given, so later changes by the caller stay visible.
     */
    public T setData(Map<String, Object> optionalValues) {
        data = optionalValues;
        return self();
    }

    @Override
    public TrackRequest build() {
        return new TrackRequest(this);
    }
}
