/*
 * Builds a SnapshotData that holds only the state and its active ids, with every other collection
 * empty.
 */
package com.apptimize;

import java.util.Collections;

final class SnapshotFactory {
    private SnapshotFactory() {
    }

    static SnapshotData create(Object config, ConfigProvider provider) {
        // Any other config type, or null, yields a null state and no active ids.
        ExperimentState state = config instanceof ExperimentState ? (ExperimentState) config : null;
        return new SnapshotData(state, Collections.<String, ExperimentValue>emptyMap(), Collections.<String, ExperimentValue>emptyMap(),
                Collections.<String, Long>emptyMap(), state == null ? Collections.<Long>emptySet() : state.getActiveIds(),
                Collections.<String>emptySet(), Collections.<ExperimentInfo>emptyList());
    }
}
