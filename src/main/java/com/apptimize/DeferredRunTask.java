package com.apptimize;

class DeferredRunTask implements Runnable {
    final ExperimentController controller;
    final ExperimentRepository visitor;
    final String experimentName;
    final String variantName;
    final boolean track;

    DeferredRunTask(ExperimentController controller, ExperimentRepository visitor, String experimentName, String variantName, boolean track) {
        this.controller = controller;
        this.visitor = visitor;
        this.experimentName = experimentName;
        this.variantName = variantName;
        this.track = track;
    }

    @Override
    public void run() {
        controller.trackRun(visitor, experimentName, variantName, track);
    }
}
