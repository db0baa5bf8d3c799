package com.apptimize;

abstract class RangeEventBuilder<T extends RangeEventBuilder<T>> extends Request<T, RangeEvent> {

    long rangeStart;
    long rangeEnd;

    T setLastSequence(long sequence) {
        this.rangeStart = sequence;
        return self();
    }

    T setLastTimestamp(long timestamp) {
        this.rangeEnd = timestamp;
        return self();
    }

    @Override
    public RangeEvent build() {
        return new RangeEvent(this);
    }
}
