/*
 * Runnable that calls onFailure on the ResultsListener observers held by the owning
 * ResultsDispatcher's parent, in iterator order.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerFlushTask implements Runnable {
    /**
     * Dispatcher whose parent supplies the observers collection.
     */
    final ResultsDispatcher owner;

    ListenerFlushTask(final ResultsDispatcher parent) {
        this.owner = parent;
    }

    @Override
    public void run() {
        boolean stopEarly = BuildFlags.flag;
        final Iterator<ResultsListener> iterator = this.owner.parent.observers.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFailure();
            if (stopEarly) {
                break;
            }
        }
    }
}
