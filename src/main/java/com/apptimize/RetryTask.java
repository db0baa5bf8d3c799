/*
 * TimerTask that calls onRetryFired on the owning RealtimeConnection from the Timer's background
 * thread.
 */
package com.apptimize;

import java.util.TimerTask;

class RetryTask extends TimerTask {
    final RealtimeConnection owner;

    RetryTask(RealtimeConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onRetryFired();
    }
}
