/*
 * Concrete builder that closes the self-type by returning itself.
 */
package com.apptimize;

class ParticipationEventBuilderImpl extends ParticipationEventBuilder<ParticipationEventBuilderImpl> {

    @Override
    protected ParticipationEventBuilderImpl self() {
        return this;
    }
}
