/*
 * Turns override entries into ExperimentConfig objects keyed by id.
 */
package com.apptimize;

import java.util.Map;

final class OverrideParser {
    private OverrideParser() {
    }

    /**
     * Entries without an id give null; others yield an ExperimentEntry with only id and key set.
     */
    static ExperimentConfig fromOverride(OverrideEntry entry) {
        if (entry.id == null) {
            return null;
        }
        return new ExperimentConfig(new ExperimentEntry(entry.id, entry.key, null, null, null), entry.data);
    }

    /**
     * An existing config with the same id is replaced.
     */
    static void applyOverride(OverrideEntry entry, Map<Long, ExperimentConfig> experiments) {
        ExperimentConfig config = fromOverride(entry);
        if (config != null) {
            experiments.put(entry.id, config);
        }
    }
}
