/*
 * Holder for a named event, its timestamp and its property array; the array is stored as given,
 * not copied.
 */
package com.apptimize;

class Event {
    final String name;
    final long timestamp;
    final Object[] properties;

    Event(String name, long timestamp, Object[] properties) {
        this.name = name;
        this.timestamp = timestamp;
        this.properties = properties;
    }
}
