/*
 * Parsed experiment configuration. fromJson reads nodes, compound conditions, feature flags,
 * experiment entries, conditions and log entries from one JSON object and makes the lists
 * read-only, keeping the raw JSON for writing it out again. parse wraps any JSON or runtime
 * failure in one checked exception. The repository is a tree node whose children are the id
 * conditions, and it accepts both kinds of visitor. Pending events and log entries stay mutable.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentRepository implements TreeNode, ExperimentSource {
    /**
     * The JSON the repository was parsed from; ExperimentState writes it back out in place of the
     * parsed parts.
     */
    private final JSONObject rawData;
    private final int revision;
    private final int strategy;
    private final List<IdCondition> nodes;
    private final List<Condition> conditions;
    private final List<CompoundCondition> compoundConditions;
    private final Map<String, Condition> featureFlags;
    private final List<ExperimentEntry> entries;
    /**
     * Unlike the fields above, these lists are mutable and their getters return them directly.
     */
    private final List<PendingEvent> pendingEvents = new ArrayList<PendingEvent>();
    private final List<LogEntry> logEntries = new ArrayList<LogEntry>();

    /**
     * The read-only wrappers are views, so the lists passed in must not be changed afterwards.
     */
    private ExperimentRepository(JSONObject rawData, int revision, int strategy, List<IdCondition> nodes, List<Condition> conditions, List<CompoundCondition> compoundConditions, Map<String, Condition> featureFlags, List<ExperimentEntry> entries) {
        this.rawData = rawData;
        this.revision = revision;
        this.strategy = strategy;
        this.nodes = Collections.unmodifiableList(nodes);
        this.conditions = Collections.unmodifiableList(conditions);
        this.compoundConditions = Collections.unmodifiableList(compoundConditions);
        this.featureFlags = Collections.unmodifiableMap(featureFlags);
        this.entries = Collections.unmodifiableList(entries);
    }

    /**
     * Each section is optional: a missing array or object leaves its collection empty. An element
     * of the wrong type makes getJSONObject throw JSONException.
     */
    public static ExperimentRepository fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<IdCondition> nodes = new ArrayList<IdCondition>();
        JSONArray array = json.optJSONArray("nodes");
        // The null check sits in the loop condition, so a missing array skips the loop entirely.
        for (int i = 0; array != null && i < array.length(); i++) {
            nodes.add(IdCondition.fromJson(array.getJSONObject(i), context));
        }
        List<CompoundCondition> compound = new ArrayList<CompoundCondition>();
        array = json.optJSONArray("compound");
        for (int i = 0; array != null && i < array.length(); i++) {
            compound.add(CompoundCondition.fromJson(array.getJSONObject(i), context));
        }
        Map<String, Condition> flags = new HashMap<String, Condition>();
        JSONObject flagsJson = json.optJSONObject("flags");
        if (flagsJson != null) {
            // Order does not matter here, because each flag goes into a HashMap by name.
            for (Iterator<String> i = flagsJson.keys(); i.hasNext(); ) {
                String name = i.next();
                flags.put(name, Condition.fromJson(flagsJson.getJSONObject(name), context));
            }
        }
        List<ExperimentEntry> entries = new ArrayList<ExperimentEntry>();
        array = json.optJSONArray("experiments");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            // Only id is required; for example {id:5} gives an entry with id 5 and every other
            // field null.
            entries.add(new ExperimentEntry(entry.getLong("id"), entry.optString("name", null), entry.has("key") ? entry.getLong("key") : null,
                    entry.optString("variantName", null), entry.has("timestamp") ? entry.getLong("timestamp") : null));
        }
        // revision and strategy default to 0 when absent.
        ExperimentRepository repository = new ExperimentRepository(json, json.optInt("revision", 0), json.optInt("strategy", 0), nodes,
                CompoundCondition.conditions(json.optJSONArray("conditions"), context), compound, flags, entries);
        // Log entries are added after construction because that list is not a constructor
        // argument.
        repository.logEntries.addAll(LogEntry.parse(json.optJSONArray("logEntries")));
        return repository;
    }

    /**
     * Catching RuntimeException as well means a failure inside a sub-parser reaches callers as the
     * same checked exception as malformed JSON.
     */
    public static ExperimentRepository parse(JSONObject json, SdkContext context) throws ExperimentParseException {
        try {
            return fromJson(json, context);
        } catch (JSONException | RuntimeException e) {
            throw new ExperimentParseException(e.getMessage(), e);
        }
    }

    public JSONObject getRawData() {
        return rawData;
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public int getStrategy() {
        return strategy;
    }

    @Override
    public List<ExperimentEntry> getList() {
        return entries;
    }

    @Override
    public List<LogEntry> getLogEntries() {
        return logEntries;
    }

    public List<PendingEvent> getPendingEvents() {
        return pendingEvents;
    }

    public Map<String, Condition> getFeatureFlags() {
        return featureFlags;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public Iterable<CompoundCondition> getCompoundConditions() {
        return compoundConditions;
    }

    /**
     * Linear scan that returns the first entry whose non-null id matches, or null. The null check
     * prevents a NullPointerException when the id is unboxed.
     */
    public ExperimentEntry getExperiment(long id) {
        for (ExperimentEntry entry : entries) {
            if (entry.getId() != null && entry.getId() == id) {
                return entry;
            }
        }
        return null;
    }

    public Iterable<ExperimentEntry> getAll() {
        return entries;
    }

    /**
     * The three add methods pass their argument to accept, so it visits this repository; nothing
     * is stored here.
     */
    public void addGroup(ExperimentGroup group) {
        accept(group);
    }

    public void addFilter(VariantFilter filter) {
        accept(filter);
    }

    public void addChain(FilterChain chain) {
        accept(chain);
    }

    /**
     * The id conditions parsed from the nodes array.
     */
    @Override
    public List<IdCondition> getChildren() {
        return nodes;
    }

    @Override
    public boolean accept(MatchVisitor visitor) {
        return visitor.visit(this);
    }

    public boolean accept(ExperimentVisitor sink) {
        return sink.visit(this);
    }
}
