/*
 * Routes engine errors. report passes an exception to the error reporter, while schedule logs the
 * code at debug level and hands a resync task to the executor.
 */
package com.apptimize;

import java.util.concurrent.Executor;

class EngineErrorHandler {
    private final ErrorReporter errorReporter;
    private final Executor executor;

    EngineErrorHandler(ErrorReporter errorReporter, Executor executor) {
        this.errorReporter = errorReporter;
        this.executor = executor;
    }

    void report(ErrorCode code, Exception e) {
        errorReporter.reportError(code, e);
    }

    void schedule(ErrorCode code, ResyncTask task) {
        Log.debug(Engine.class.getSimpleName(), code.name());
        // The task runs on the executor, so it may still be pending when schedule returns.
        executor.execute(task);
    }
}
