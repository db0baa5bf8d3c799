/*
 * Self-typed builder: setters return self(), so chained calls keep the concrete builder type, and
 * build hands the collected experiment id to ParticipationEvent.
 */
package com.apptimize;

abstract class ParticipationEventBuilder<T extends ParticipationEventBuilder<T>> extends Request<T, ParticipationEvent> {

    long experimentId;

    T setExperimentId(long experimentId) {
        this.experimentId = experimentId;
        return self();
    }

    @Override
    public ParticipationEvent build() {
        return new ParticipationEvent(this);
    }
}
