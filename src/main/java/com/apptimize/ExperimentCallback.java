/*
 * Runnable that finishes a refresh on the controller with the attributes-changed flag and the
 * results, then runs the finish callback.
 */
package com.apptimize;

class ExperimentCallback implements Runnable {
    final ExperimentController controller;
    final boolean attributesChanged;
    final ExperimentResults experimentResults;
    final Runnable onFinish;

    ExperimentCallback(ExperimentController controller, boolean attributesChanged, ExperimentResults experimentResults, Runnable onFinish) {
        this.controller = controller;
        this.attributesChanged = attributesChanged;
        this.experimentResults = experimentResults;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        // If finishRefresh throws, onFinish does not run.
        controller.finishRefresh(attributesChanged, experimentResults);
        onFinish.run();
    }
}
