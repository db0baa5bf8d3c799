/*
 * Forwards non-null event names to the sink as interaction events, each with its own fresh empty
 * attribute map. Nothing happens without a sink.
 */
package com.apptimize;

import java.util.HashMap;

public class Recorder {
    private final EventSink sink;

    public Recorder(EventSink sink) {
        this.sink = sink;
    }

    public void record(String event) {
        if (event != null && sink != null) {
            sink.recordEvent(event, EventType.INTERACTION, new HashMap<String, Object>());
        }
    }
}
