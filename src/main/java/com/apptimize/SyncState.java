/*
 * Queues event records and flushes them to storage in one transaction. requestSync copies pending
 * into writing, saves, commits, and removes exactly the written records from pending only when the
 * commit succeeds. Every method locks the instance, so no record can be added through them during
 * a flush.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class SyncState {

    private final ValueProvider storage;
    private final List<EventRecord> pending = new ArrayList<EventRecord>();
    private final List<EventRecord> writing = new ArrayList<EventRecord>();

    SyncState(ValueProvider storage) {
        this.storage = storage;
    }

    synchronized void cancel() {
        pending.clear();
    }

    synchronized void applyFlags(EventRecord flags) {
        pending.add(flags);
    }

    synchronized int pendingCount() {
        return pending.size();
    }

    synchronized void applyWriter(ResultWriter writer) {
        writing.clear();
        writing.addAll(pending);
        writer.saveEvents(writing);
    }

    synchronized void commit() {
        // On failure, pending keeps every record for the next try; removeAll matches records by
        // equals.
        pending.removeAll(writing);
        writing.clear();
    }

    synchronized void requestSync() {
        ResultWriter writer = storage.provide().writer();
        boolean success = false;
        try {
            applyWriter(writer);
            writer.commitTransaction();
            success = true;
        } finally {
            writer.endTransaction();
            if (success) {
                commit();
            }
        }
    }
}
