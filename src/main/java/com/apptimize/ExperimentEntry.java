/*
 * Immutable record of an experiment's id, name, key, variant name and timestamp. Every field is a
 * reference type, so any of them may be null.
 */
package com.apptimize;

public class ExperimentEntry {
    /**
     * Boxed so that parsers can store null for absent fields; unbox or use equals when comparing.
     */
    private final Long id;
    private final String name;
    private final Long key;
    private final String variantName;
    private final Long timestamp;

    ExperimentEntry(Long id, String name, Long key, String variantName, Long timestamp) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.variantName = variantName;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getKey() {
        return key;
    }

    public String getVariantName() {
        return variantName;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
