/*
 * Runnable that defers connection.closeSocket() until an executor or thread runs it.
 */
package com.apptimize;

class SocketCloseTask implements Runnable {
    final WebSocketConnection connection;

    SocketCloseTask(WebSocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.closeSocket();
    }
}
