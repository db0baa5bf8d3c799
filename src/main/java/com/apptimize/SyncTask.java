/*
 * Runs in one of two modes chosen by its constructor. With a manager, it syncs and then signals
 * ready on the current thread. With a controller, it queues an ExperimentsNotifyTask on the single
 * callback thread.
 */
package com.apptimize;

class SyncTask implements Runnable {
    final ExperimentController parent;
    final ApptimizeManager manager;

    SyncTask(ExperimentController parent) {
        this.parent = parent;
        this.manager = null;
    }

    SyncTask(ApptimizeManager manager) {
        this.parent = null;
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager != null) {
            manager.sync();
            manager.signalReady();
            return;
        }
        ThreadPools.callbackExecutor.execute(new ExperimentsNotifyTask(this));
    }
}
