package com.apptimize;

class ResultsRunnable
implements Runnable {
    final ExperimentManager syncManager;
    final FetchResult results;

    ResultsRunnable(ExperimentManager syncManager, FetchResult results) {
        this.syncManager = syncManager;
        this.results = results;
    }

    @Override
    public void run() {
      Bus.post(ExperimentManager.TAG, new ResultsHandler(this));
    }
}
