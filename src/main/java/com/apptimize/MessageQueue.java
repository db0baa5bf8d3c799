/*
 * Bounded, locked FIFO buffer that evicts its oldest item when full. drain returns everything
 * queued and empties the buffer in one step.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class MessageQueue<T> {
    private final int capacity;
    private final LinkedList<T> items = new LinkedList<>();

    MessageQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * With capacity 3 holding a, b, c, adding d removes a first.
     */
    synchronized void add(T item) {
        if (items.size() >= capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    synchronized List<T> drain() {
        List<T> drained = new ArrayList<>(items);
        items.clear();
        return drained;
    }
}
