/*
 * Delivers one result set to every registered ResultsListener.
 */
package com.apptimize;

class ResultsHandler implements Runnable {
    final ResultsRunnable runnable;

    ResultsHandler(ResultsRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // Read once before the loop, so every listener in this pass receives the same flag.
        boolean fromSandbox = runnable.manager.hasPendingChanges();
        for (ResultsListener listener : runnable.manager.observers) {
            listener.onResults(fromSandbox, runnable.results);
        }
    }
}
