/*
 * Runs each given runnable immediately on the calling thread. Before that, loadRequest walks an
 * ExperimentRepository source with a visitor that gathers SDK parameters into a builder and passes
 * the built result to the delegate's setOptions. Other sources, and every loadRequestSync call,
 * skip this step.
 */
package com.apptimize;

public class DispatchingExecutor implements ImageCallback {

    public static int flag;

    TimeProvider delegate;

    public DispatchingExecutor(TimeProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public void loadRequest(ExperimentSource request, Runnable runnable) {
        if (request instanceof ExperimentRepository) {
            SdkParametersBuilder holder = SdkParametersBuilder.create();
            ExperimentGroup visitor = new ExperimentGroup(new SdkParametersCollector(this, holder));
            ((ExperimentRepository) request).accept(visitor);
            delegate.setOptions(holder.get());
        }

        runnable.run();
    }

    @Override
    public void loadRequestSync(ExperimentSource action, Runnable runnable) {
        runnable.run();
    }
}
