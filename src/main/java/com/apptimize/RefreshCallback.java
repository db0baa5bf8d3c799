/*
 * Asks the controller's request dispatcher for an update when run; repeated runs coalesce while
 * one is scheduled.
 */
package com.apptimize;

class RefreshCallback implements Runnable {
    final ExperimentController controller;

    RefreshCallback(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.requestDispatcher.requestUpdate();
    }
}
