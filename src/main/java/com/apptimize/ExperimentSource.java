/*
 * Read access to a configuration's revision, strategy, experiment list and log entries.
 */
package com.apptimize;

import java.util.List;

public interface ExperimentSource {
    int getRevision();

    int getStrategy();

    List<ExperimentEntry> getList();

    List<LogEntry> getLogEntries();
}
