/*
 * Resumes the config tracker on run, but only once the environment's settings report ready;
 * otherwise it does nothing.
 */
package com.apptimize;

class SyncListener implements Runnable {

    private final ConfigTracker tracker;
    private final SdkContext env;

    SyncListener(ConfigTracker tracker, SdkContext env) {
        this.tracker = tracker;
        this.env = env;
    }

    @Override
    public void run() {
        if (env.getSettings().isReady()) {
            tracker.onResume();
        }
    }
}
