/*
 * Pairs a path of ParameterSets with a list of Experiments and converts lists of such entries to
 * and from a JSON array of objects with "path" and "values" keys. getExperiments joins every
 * entry's experiments in list order and keeps duplicates.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogEntry {
    public static boolean flag;

    final List<ParameterSet> path;
    final List<Experiment> values;

    public LogEntry(List<ParameterSet> path, List<Experiment> values) {
        this.path = path;
        this.values = values;
    }

    public static List<Experiment> getExperiments(List<LogEntry> entries) {
        List<Experiment> experiments = new ArrayList<Experiment>();
        for (LogEntry entry : entries) {
            experiments.addAll(entry.values);
        }
        return experiments;
    }

    /**
     * Each entry becomes an object holding the path as ParameterSet.toJsonArray gives it and a
     * values array of each experiment's JSON, in list order; an entry with no experiments gets an
     * empty values array.
     */
    public static JSONArray format(List<LogEntry> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (LogEntry entry : entries) {
            JSONArray values = new JSONArray();
            for (Experiment value : entry.values) {
                values.put(value.toJson());
            }
            array.put(new JSONObject().put("path", ParameterSet.toJsonArray(entry.path)).put("values", values));
        }
        return array;
    }

    // Reads the entries in the form format writes; no array means no entries
    public static List<LogEntry> parse(JSONArray array) throws JSONException {
        List<LogEntry> entries = new ArrayList<LogEntry>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            // Unlike a null top-level array, a missing values or path key throws JSONException
            // rather than counting as empty.
            JSONArray values = entry.getJSONArray("values");
            List<Experiment> experiments = new ArrayList<Experiment>();
            for (int j = 0; j < values.length(); j++) {
                experiments.add(Experiment.fromJson(values.getJSONObject(j)));
            }
            entries.add(new LogEntry(ParameterSet.fromJsonArray(entry.getJSONArray("path")), experiments));
        }
        return entries;
    }
}
