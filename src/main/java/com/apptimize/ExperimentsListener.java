/*
 * Event sink that forwards participation times and recorded events to the message sender
 * unchanged.
 */
package com.apptimize;

import java.util.Map;

class ExperimentsListener implements EventSink {
    final MessageSender sender;

    ExperimentsListener(MessageSender sender) {
        this.sender = sender;
    }

    @Override
    public void onParticipated(long participation) {
        sender.sendTimestamp(participation);
    }

    @Override
    public void recordEvent(String eventName, EventType source, Map<String, Object> properties) {
        sender.sendEvent(eventName, source, properties);
    }
}
