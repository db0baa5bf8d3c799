/*
 * Runnable that calls onExperimentsProcessed on the listeners registered with the owning
 * SyncTask's parent, in iterator order.
 */
package com.apptimize;

import java.util.Iterator;

class ExperimentsNotifyTask implements Runnable {
    /**
     * Owning task; its parent holds the processedListeners collection walked by run().
     */
    final SyncTask owner;

    ExperimentsNotifyTask(final SyncTask parent) {
        this.owner = parent;
    }

    @Override
    public void run() {
        final boolean flag = BuildFlags.flag;
        final Iterator<Apptimize.OnExperimentsProcessedListener> iterator = this.owner.parent.processedListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onExperimentsProcessed();
            if (flag) {
                break;
            }
        }
    }
}
