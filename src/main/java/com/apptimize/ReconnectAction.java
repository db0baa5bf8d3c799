/*
 * When the monitor reports availability, connects without first checking whether the connection is
 * already up.
 */
package com.apptimize;

class ReconnectAction implements MonitorCallback {
    final RealtimeConnection connection;

    ReconnectAction(RealtimeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onAvailable() {
        connection.connect();
    }
}
