package com.apptimize;

class PendingAttributesRefresh implements Runnable {
    final ExperimentController controller;

    PendingAttributesRefresh(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.requestDispatcher.requestUpdate();
    }
}
