/*
 * Receives participation notices and named events tagged with a source type and properties.
 */
package com.apptimize;

import java.util.Map;

public interface EventSink {
    void onParticipated(long participation);

    void recordEvent(String eventName, EventType source, Map<String, Object> properties);
}
