package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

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

    public static JSONArray format(List<LogEntry> entries) {
        JSONArray array = new JSONArray();
        for (LogEntry entry : entries) {
            array.put(ParameterSet.toJsonArray(entry.path));
        }
        return array;
    }
}
