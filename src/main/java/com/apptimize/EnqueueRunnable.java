/*
 * Applies a fetched configuration to an experiment manager. Holding the manager's monitor, it
 * first installs the new state and then merges the repository, fetch result and interested ids
 * into it using the given context.
 */
package com.apptimize;

import java.util.Set;

class EnqueueRunnable implements Runnable {
    final ExperimentManager manager;
    final int oldRevision;
    final ExperimentState state;
    final ExperimentRepository results;
    final FetchResult experiment;
    final Set<Long> interested;
    final ConfigContext context;

    EnqueueRunnable(ExperimentManager manager, int oldRevision, ExperimentState state, ExperimentRepository results, FetchResult experiment, Set<Long> interested, ConfigContext context) {
        this.manager = manager;
        this.oldRevision = oldRevision;
        this.state = state;
        this.results = results;
        this.experiment = experiment;
        this.interested = interested;
        this.context = context;
    }

    @Override
    public void run() {
        // Locking the manager makes the set and the merge one step for any other code that
        // synchronizes on the same object.
        synchronized (manager) {
            manager.currentState.setConfig(state);
            manager.merge(results, experiment, state, interested, context);
        }
    }
}
