/*
 * Self-typed builder that collects a start and an end and builds a RangeEvent; bounds left unset
 * stay 0.
 */
package com.apptimize;

abstract class RangeEventBuilder<T extends RangeEventBuilder<T>> extends Request<T, RangeEvent> {

    long rangeStart;
    long rangeEnd;

    T setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
        return self();
    }

    T setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
        return self();
    }

    @Override
    public RangeEvent build() {
        return new RangeEvent(this);
    }
}
