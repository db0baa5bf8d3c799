/*
 * Self-typed builder for LongSetEvent holding an int type and a collection of long ids, empty by
 * default. setValues stores the given set itself rather than a copy, and build passes the builder
 * to LongSetEvent.
 */
package com.apptimize;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

abstract class LongSetEventBuilder<T extends LongSetEventBuilder<T>> extends Request<T, LongSetEvent> {

    int type;
    Collection<Long> ids = new HashSet<Long>();

    T setType(int type) {
        this.type = type;
        return self();
    }

    T setValues(Set<Long> values) {
        this.ids = values;
        return self();
    }

    @Override
    public LongSetEvent build() {
        return new LongSetEvent(this);
    }
}
