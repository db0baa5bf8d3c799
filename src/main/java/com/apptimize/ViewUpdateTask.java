/*
 * Runnable that calls save on the given PropertySyncer when run.
 */
package com.apptimize;

class ViewUpdateTask implements Runnable {
    final PropertySyncer syncer;

    ViewUpdateTask(PropertySyncer syncer) {
        this.syncer = syncer;
    }

    @Override
    public void run() {
        this.syncer.save();
    }
}
