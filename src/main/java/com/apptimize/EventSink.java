package com.apptimize;

import java.util.Map;

public interface EventSink {
    void setDelay(long delay);

    void recordEvent(String eventName, EventSource source, Map<String, Object> properties);
}
