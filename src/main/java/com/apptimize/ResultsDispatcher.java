/*
 * Runnable that, when run, posts a ListenerFlushTask wrapping itself to the Bus under
 * ExperimentManager's tag.
 */
package com.apptimize;

class ResultsDispatcher implements Runnable {
    final ExperimentManager parent;

    ResultsDispatcher(ExperimentManager parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Bus.post(ExperimentManager.TAG, new ListenerFlushTask(this));
    }
}
