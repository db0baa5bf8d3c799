/*
 * Builder for batches of parameter sets; build wraps the builder, with its event list, in an
 * AddEventsRequest.
 */
package com.apptimize;

import java.util.List;

public abstract class ListRequestBuilder<T extends ListRequestBuilder<T>>
        extends Request<T, AddEventsRequest> {

    List<ParameterSet> events;

    public T setEvents(List<ParameterSet> newEvents) {
        // Stores the caller's list reference as given.
        events = newEvents;
        return self();
    }

    @Override
    public AddEventsRequest build() {
        return new AddEventsRequest(this);
    }
}
