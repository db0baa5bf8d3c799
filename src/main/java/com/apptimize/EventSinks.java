/*
 * Callback list read from the front: first gives the head and rest gives a list without it, which
 * allows recursive walking.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class EventSinks {
    private final List<ImageCallback> sinks;

    private EventSinks(List<ImageCallback> sinks) {
        this.sinks = sinks;
    }

    static EventSinks of(List<? extends ImageCallback> sinks) {
        return new EventSinks(new ArrayList<ImageCallback>(sinks));
    }

    boolean isEmpty() {
        return sinks.isEmpty();
    }

    ImageCallback first() {
        // Throws IndexOutOfBoundsException on an empty list, so check isEmpty first.
        return sinks.get(0);
    }

    EventSinks rest() {
        // subList is a view over the same backing list, not a copy.
        return new EventSinks(sinks.subList(1, sinks.size()));
    }
}
