package com.apptimize;

public class DispatchingExecutor implements ImageCallback {

    public static int flag;

    TimeProvider delegate;

    public DispatchingExecutor(TimeProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public void dispatch(ImageRequest request, Runnable runnable) {
        if (request instanceof ExperimentVisitor) {
            ResultHolder holder = ResultHolder.create();
            ExperimentGroup visitor = new ExperimentGroup(new SdkParametersCollector(this, holder));
            ((ExperimentVisitor) request).accept(visitor);
            delegate.waitFor(holder.get());
        }

        runnable.run();
    }

    @Override
    public void execute(ImageRequest action, Runnable runnable) {
        runnable.run();
    }
}
