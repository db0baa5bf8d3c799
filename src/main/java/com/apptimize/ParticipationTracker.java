/*
 * Tracks when each experiment id first participated, and each id's position among entries sharing
 * a key, recomputed from the latest snapshot.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ParticipationTracker {
    private final Map<Long, Long> times = new HashMap<Long, Long>();
    private final Map<Long, Integer> variantIndexes = new HashMap<Long, Integer>();

    synchronized void update(SnapshotData snapshot) {
        if (snapshot == null || snapshot.getState() == null) {
            return;
        }
        // Indexes are cleared only once a state exists. A null snapshot or state keeps the old
        // indexes; a null list leaves none.
        List<ExperimentEntry> entries = snapshot.getState().getSource().getList();
        variantIndexes.clear();
        if (entries == null) {
            return;
        }
        // Entries are numbered per key in list order: keys A, A, B give their ids indexes 0, 1 and
        // 0.
        Map<Long, Integer> variantCounts = new HashMap<Long, Integer>();
        for (ExperimentEntry entry : entries) {
            Integer index = variantCounts.get(entry.getKey());
            index = index == null ? 0 : index + 1;
            variantCounts.put(entry.getKey(), index);
            variantIndexes.put(entry.getId(), index);
        }
    }

    /**
     * Only the first call per id stores a time and returns true.
     */
    synchronized boolean addParticipation(long id) {
        if (times.containsKey(id)) {
            return false;
        }
        times.put(id, System.currentTimeMillis());
        return true;
    }

    synchronized Map<Long, Long> getTimes() {
        return new HashMap<Long, Long>(times);
    }

    synchronized Integer getVariantIndex(long id) {
        return variantIndexes.get(id);
    }
}
