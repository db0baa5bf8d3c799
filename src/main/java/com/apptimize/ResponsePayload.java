/*
 * Holder bundling a log entry list, an arbitrary value and a name; the list is kept by reference,
 * not copied.
 */
package com.apptimize;

import java.util.List;

class ResponsePayload {
    final List<LogEntry> data;
    final Object value;
    final String name;

    ResponsePayload(List<LogEntry> data, Object value, String name) {
        this.data = data;
        this.value = value;
        this.name = name;
    }
}
