/*
 * Two entry points that take an ExperimentSource and a follow-up Runnable, one of them
 * synchronous.
 */
package com.apptimize;

public interface ImageCallback {
    void loadRequest(ExperimentSource request, Runnable next);

    void loadRequestSync(ExperimentSource request, Runnable next);
}
