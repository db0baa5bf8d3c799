/*
 * Locked holder of experiment configurations, metric values and participation ids, snapshotted
 * into ExperimentResults on demand. Every metric change or new participation bumps revision.
 * latestRevision keeps the highest revision passed to record, so comparing the two shows whether
 * changes arrived after the highest recorded revision.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MetricsRecorder {
    private Map<Long, ExperimentConfig> baseline = new HashMap<Long, ExperimentConfig>();
    private List<ExperimentConfig> latest = new ArrayList<ExperimentConfig>();
    private final Map<String, Double> metrics = new HashMap<String, Double>();
    private final Set<Long> participations = new HashSet<Long>();
    private long revision = 0;
    private long latestRevision = 0;

    synchronized ExperimentResults getCurrentResults() {
        return new ExperimentResults(baseline, latest, revision, metrics, participations);
    }

    synchronized long getLatestRevision() {
        return latestRevision;
    }

    /**
     * Stores copies, so later changes to the caller's map or list do not leak in. Revision is not
     * bumped here.
     */
    synchronized void update(Map<Long, ExperimentConfig> baseline, List<ExperimentConfig> latest) {
        this.baseline = new HashMap<Long, ExperimentConfig>(baseline);
        this.latest = new ArrayList<ExperimentConfig>(latest);
    }

    /**
     * Adds to any existing value: adding 2.0 and then 3.0 under one name leaves 5.0, and revision
     * rises by 2.
     */
    synchronized void addMetric(String name, double value) {
        Double current = metrics.get(name);
        metrics.put(name, current == null ? value : current + value);
        revision++;
    }

    synchronized void recordMetric(String name, double value) {
        metrics.put(name, value);
        revision++;
    }

    /**
     * A repeated id leaves revision unchanged.
     */
    synchronized void recordParticipation(long id) {
        if (participations.add(id)) {
            revision++;
        }
    }

    synchronized void record(ExperimentResults uploaded) {
        if (uploaded.getRevision() > latestRevision) {
            latestRevision = uploaded.getRevision();
        }
    }

    /**
     * Setting latestRevision to the current revision marks the emptied state as already recorded;
     * revision itself keeps counting up.
     */
    synchronized void clear() {
        baseline = new HashMap<Long, ExperimentConfig>();
        latest = new ArrayList<ExperimentConfig>();
        metrics.clear();
        participations.clear();
        latestRevision = revision;
    }
}
