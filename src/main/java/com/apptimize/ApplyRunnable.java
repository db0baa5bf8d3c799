/*
 * Holds everything applyIfNewer needs, so that step can run later on whatever thread runs this
 * Runnable; the callback runs right after it. If applyIfNewer throws, the callback does not run,
 * because there is no try/finally.
 */
package com.apptimize;

import java.util.Set;

class ApplyRunnable implements Runnable {
    final ExperimentManager manager;
    final ExperimentSource source;
    final FetchResult experiment;
    final ExperimentState state;
    final Set<Long> interested;
    final ConfigContext context;
    final Runnable callback;

    ApplyRunnable(ExperimentManager manager, ExperimentSource source, FetchResult experiment, ExperimentState state, Set<Long> interested, ConfigContext context, Runnable callback) {
        this.manager = manager;
        this.source = source;
        this.experiment = experiment;
        this.state = state;
        this.interested = interested;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        manager.applyIfNewer(source, experiment, state, interested, context);
        callback.run();
    }
}
