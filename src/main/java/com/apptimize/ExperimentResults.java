/*
 * Fetch result extended with metric values and the ids of experiments taken part in; baseline and
 * latest are other names for the inherited pages and items. Both extra collections are copied and
 * made read-only, so later changes to the caller's map or set are not seen.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentResults extends FetchResult {
    private final Map<String, Double> metrics;
    private final Set<Long> participations;

    ExperimentResults(Map<Long, ExperimentConfig> baseline, List<ExperimentConfig> latest, long revision, Map<String, Double> metrics, Set<Long> participations) {
        super(baseline, latest, revision);
        // A null map or set throws NullPointerException from these copy constructors.
        this.metrics = Collections.unmodifiableMap(new HashMap<String, Double>(metrics));
        this.participations = Collections.unmodifiableSet(new HashSet<Long>(participations));
    }

    ExperimentResults(FetchResult result) {
        // Converts a plain fetch result, with empty metrics and participations.
        this(result.getPages(), result.getItems(), result.getRevision(), Collections.<String, Double>emptyMap(), Collections.<Long>emptySet());
    }

    public Map<Long, ExperimentConfig> getBaseline() {
        return getPages();
    }

    public List<ExperimentConfig> getLatest() {
        return getItems();
    }

    public Map<String, Double> getMetrics() {
        return metrics;
    }

    public Set<Long> getParticipations() {
        return participations;
    }
}
