/*
 * Runnable that asks the controller's request dispatcher for an update each time it runs.
 */
package com.apptimize;

class AttributesRefreshTask implements Runnable {
    final ExperimentController controller;

    AttributesRefreshTask(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.requestDispatcher.requestUpdate();
    }
}
