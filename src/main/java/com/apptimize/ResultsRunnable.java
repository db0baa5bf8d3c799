package com.apptimize;

class ResultsRunnable
implements Runnable {
    final SyncManager syncManager;
    final FetchResult results;

    ResultsRunnable(SyncManager syncManager, FetchResult results) {
        this.syncManager = syncManager;
        this.results = results;
    }

    @Override
    public void run() {
      Bus.post(SyncManager.TAG, new ResultsHandler(this));
    }
}
