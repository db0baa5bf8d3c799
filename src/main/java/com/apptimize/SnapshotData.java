/*
 * Read-only snapshot of experiment data: the state plus values, overrides, ids, active ids, groups
 * and an info list. Each collection is copied and then wrapped as unmodifiable, so callers cannot
 * change what the getters return and later changes to the inputs do not reach it. Log entries come
 * live from the state's source rather than from the copy.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SnapshotData {
    private final ExperimentState state;
    private final Map<String, ExperimentValue> values;
    private final Map<String, ExperimentValue> overrides;
    private final Map<String, Long> ids;
    private final Set<Long> activeIds;
    private final Set<String> groups;
    private final List<ExperimentInfo> infos;

    public SnapshotData(ExperimentState state, Map<String, ExperimentValue> values, Map<String, ExperimentValue> overrides, Map<String, Long> ids, Set<Long> activeIds, Set<String> groups, List<ExperimentInfo> infos) {
        this.state = state;
        // A null argument collection throws NullPointerException from the copy constructor.
        this.values = Collections.unmodifiableMap(new HashMap<String, ExperimentValue>(values));
        this.overrides = Collections.unmodifiableMap(new HashMap<String, ExperimentValue>(overrides));
        this.ids = Collections.unmodifiableMap(new HashMap<String, Long>(ids));
        this.activeIds = Collections.unmodifiableSet(new HashSet<Long>(activeIds));
        this.groups = Collections.unmodifiableSet(new HashSet<String>(groups));
        this.infos = Collections.unmodifiableList(new ArrayList<ExperimentInfo>(infos));
    }

    public ExperimentState getState() {
        return state;
    }

    public Map<String, ExperimentValue> getValues() {
        return values;
    }

    public Map<String, ExperimentValue> getOverrides() {
        return overrides;
    }

    public Map<String, Long> getIds() {
        return ids;
    }

    public Set<Long> getActiveIds() {
        return activeIds;
    }

    public Set<String> getGroups() {
        return groups;
    }

    public List<LogEntry> getLogEntries() {
        // With no state, this returns an empty list rather than null.
        return state == null ? Collections.<LogEntry>emptyList() : state.getSource().getLogEntries();
    }
}
