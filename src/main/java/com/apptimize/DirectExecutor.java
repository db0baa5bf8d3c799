/*
 * Runs the given runnable at once on the calling thread, so loadRequest and loadRequestSync behave
 * identically.
 */
package com.apptimize;

public class DirectExecutor implements ImageCallback {
    @Override
    public void loadRequest(ExperimentSource req, Runnable runnable) {
        runnable.run();
    }

    @Override
    public void loadRequestSync(ExperimentSource req, Runnable runnable) {
        runnable.run();
    }
}
