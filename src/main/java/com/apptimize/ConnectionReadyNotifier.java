package com.apptimize;

final class ConnectionReadyNotifier {
    private static boolean ready = false;

    private ConnectionReadyNotifier() {
    }

    static synchronized void notifyReady() {
        ready = true;
        // notifyAll needs the class lock, which static synchronized already holds.
        ConnectionReadyNotifier.class.notifyAll();
    }
}
