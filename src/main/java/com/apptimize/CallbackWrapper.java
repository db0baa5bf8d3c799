/*
 * Runs a chain of event sinks one after another: each sink's load request receives a wrapper over
 * the remaining sinks, and the final callback runs once none are left.
 */
package com.apptimize;

class CallbackWrapper implements Runnable {
    final EventSinks sinks;
    final Runnable callback;
    final ExperimentSource source;

    CallbackWrapper(EventSinks sinks, Runnable callback, ExperimentSource source) {
        this.sinks = sinks;
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void run() {
        if (sinks.isEmpty()) {
            callback.run();
            return;
        }
        sinks.first().loadRequest(source, new CallbackWrapper(sinks.rest(), callback, source));
    }
}
