/*
 * When run, posts a ResultsHandler on the bus under ExperimentManager's tag, passing this runnable
 * so the handler can reach the stored manager and results.
 */
package com.apptimize;

class ResultsRunnable
implements Runnable {
    final ExperimentManager manager;
    final FetchResult results;

    ResultsRunnable(ExperimentManager manager, FetchResult results) {
        this.manager = manager;
        this.results = results;
    }

    @Override
    public void run() {
      Bus.post(ExperimentManager.TAG, new ResultsHandler(this));
    }
}
