/*
 * Relays fetch outcomes to an ExperimentController. A successful fetch is wrapped in
 * ExperimentResults and applied together with its fromFile flag; a failure is only logged.
 */
package com.apptimize;

class ManagerCallback implements ResultsListener {
    final ExperimentController controller;

    ManagerCallback(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void onResults(boolean fromFile, FetchResult fetchResult) {
        controller.applyFetchedState(fromFile, new ExperimentResults(fetchResult));
    }

    @Override
    public void onFailure() {
        Log.warn(ExperimentController.LOG_TAG, "no experiment results");
    }
}
