/*
 * Class that cannot be instantiated; its builder comes from the track request.
 */
package com.apptimize;

final class EventRequest {

    private EventRequest() {
    }

    static RequestBuilder<?> builder() {
        return TrackRequest.builder();
    }
}
