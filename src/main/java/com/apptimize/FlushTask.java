/*
 * Runnable that calls onRetryFired on the owner of its RetryTask.
 */
package com.apptimize;

class FlushTask implements Runnable {
    final RetryTask task;

    FlushTask(RetryTask retryTask) {
        task = retryTask;
    }

    @Override
    public void run() {
        this.task.owner.onRetryFired();
    }
}
