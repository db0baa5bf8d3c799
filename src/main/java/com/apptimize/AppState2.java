package com.apptimize;

import java.util.concurrent.Executor;

class AppState2 {
    private final ErrorReporter errorReporter;
    private final Executor executor;

    AppState2(ErrorReporter errorReporter, Executor executor) {
        this.errorReporter = errorReporter;
        this.executor = executor;
    }

    void report(ErrorCode code, Exception e) {
        errorReporter.reportError(code, e);
    }

    void schedule(ErrorCode code, ResyncTask task) {
        Log.debug(Engine.class.getSimpleName(), code.name());
        executor.execute(task);
    }
}
