package com.apptimize;

class ResultsHandler implements Runnable {
    final ResultsRunnable runnable;

    ResultsHandler(ResultsRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        boolean fromSandbox = runnable.syncManager.hasPendingChanges();
        for (ResultsListener listener : runnable.syncManager.observers) {
            listener.onResults(fromSandbox, runnable.results);
        }
    }
}
