package com.apptimize;

abstract class DurationEventBuilder<T extends DurationEventBuilder<T>> extends Request<T, DurationEvent> {

    long duration;

    T setDuration(long duration) {
        this.duration = duration;
        return self();
    }

    @Override
    public DurationEvent build() {
        return new DurationEvent(this);
    }
}
