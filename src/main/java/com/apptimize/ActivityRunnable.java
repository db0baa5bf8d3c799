/*
 * Holds a config store and an expected activity; when run, it posts an action wrapping itself onto
 * the config store's shared queue.
 */
package com.apptimize;

import android.app.Activity;

class ActivityRunnable implements Runnable {

    final ConfigStore configStore;
    final Activity expectedActivity;

    ActivityRunnable(ConfigStore configStore, Activity expectedActivity) {
        this.configStore = configStore;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        Bus.post(ConfigStore.queue, new ActivityAction(this));
    }
}
