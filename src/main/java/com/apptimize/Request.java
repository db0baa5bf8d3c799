/*
 * Generic base for request builders. The self type T lets every setter return the concrete builder
 * for chaining, and build produces the matching EventRecord subtype E. It is Serializable because
 * the manager checks serializability before queuing. It holds the sequence, time stamps and
 * property map that the manager sets before scheduling.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class Request<T extends Request<T, E>, E extends EventRecord>
        implements Serializable {
    private static final long serialVersionUID = 0L;

    long sequence;
    long createdAt;
    private long updatedAt;
    long sentAt;
    long receivedAt;

    Map<String, Object> properties;

    protected Request() {

    }

    /**
     * Subclasses return this, so setters chain with the concrete type.
     */
    protected abstract T self();

    public T setSequence(long newSequence) {
        sequence = newSequence;
        return self();
    }

    public T setCreatedAt(long newCreatedAt) {
        createdAt = newCreatedAt;
        return self();
    }

    public T setUpdatedAt(long newUpdatedAt) {
        updatedAt = newUpdatedAt;
        return self();
    }

    public T setSentAt(long newSentAt) {
        sentAt = newSentAt;
        return self();
    }

    public T setReceivedAt(long newReceivedAt) {
        receivedAt = newReceivedAt;
        return self();
    }

    public T setProperties(Map<String, Object> newProperties) {
        properties = newProperties;
        return self();
    }

    public abstract E build();

    /**
     * Read by dispatchWithData, together with getSentAt, to stamp again with the request's own
     * times.
     */
    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getSentAt() {
        return sentAt;
    }
}
