/*
 * Walks a chain of event sinks one step at a time and finishes with the callback.
 */
package com.apptimize;

class RunnableWrapper implements Runnable {
    final EventSinks sinks;
    final Runnable callback;
    final ExperimentSource source;

    RunnableWrapper(EventSinks sinks, Runnable callback, ExperimentSource source) {
        this.sinks = sinks;
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void run() {
        // Base case: no sinks are left, so the callback runs directly.
        if (sinks.isEmpty()) {
            callback.run();
            return;
        }
        // Hands the first sink a wrapper over the rest, so the chain advances only when that sink
        // runs it; with sinks A and B, A runs, then B, then the callback.
        sinks.first().loadRequestSync(source, new RunnableWrapper(sinks.rest(), callback, source));
    }
}
