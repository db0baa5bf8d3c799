/*
 * Reconnects the realtime connection when run, but only if it is not already connected.
 */
package com.apptimize;

class PollRunnable implements Runnable {
    final RealtimeConnection connection;

    PollRunnable(RealtimeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (!connection.isConnected()) {
            connection.connect();
        }
    }
}
