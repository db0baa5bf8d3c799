package com.apptimize;

public class DirectExecutor implements ImageCallback {
    @Override
    public void executeNow(ImageRequest req, Runnable runnable) {
        runnable.run();
    }

    @Override
    public void execute(ImageRequest req, Runnable runnable) {
        runnable.run();
    }
}
