/*
 * Deferred call that carries one experiment and a flag for whether its participation is new, and
 * forwards both to the controller's notifyExperimentRun on whichever thread runs it.
 */
package com.apptimize;

class RunListenerNotifier implements Runnable {
    final ExperimentController controller;
    final ExperimentEntry experiment;
    final boolean newParticipation;

    RunListenerNotifier(ExperimentController controller, ExperimentEntry experiment, boolean newParticipation) {
        this.controller = controller;
        this.experiment = experiment;
        this.newParticipation = newParticipation;
    }

    @Override
    public void run() {
        controller.notifyExperimentRun(experiment, newParticipation);
    }
}
