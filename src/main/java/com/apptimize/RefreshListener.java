/*
 * Schedules a config refresh when run, but only once the SDK settings report ready; otherwise the
 * run does nothing.
 */
package com.apptimize;

class RefreshListener implements Runnable {

    private final ConfigTracker tracker;
    private final SdkContext env;

    RefreshListener(ConfigTracker tracker, SdkContext env) {
        this.tracker = tracker;
        this.env = env;
    }

    @Override
    public void run() {
        if (env.getSettings().isReady()) {
            tracker.scheduleRefresh();
        }
    }
}
