/*
 * Runnable that runs the wrapped callback on whatever thread calls run; exceptions from it
 * propagate.
 */
package com.apptimize;

class CallbackRunnable implements Runnable {
    final ExperimentManager manager;
    final Runnable callback;

    CallbackRunnable(ExperimentManager manager, Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.run();
    }
}
