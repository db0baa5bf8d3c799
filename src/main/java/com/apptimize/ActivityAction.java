/*
 * A Runnable that, when run, passes the wrapped ActivityRunnable's expectedActivity to that
 * runnable's configStore.onActivity.
 */
package com.apptimize;

class ActivityAction implements Runnable {
    final ActivityRunnable runnable;

    ActivityAction(ActivityRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.configStore.onActivity(runnable.expectedActivity);
    }
}
