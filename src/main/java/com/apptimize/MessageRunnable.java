/*
 * Pairs a Connection with a Message so the message can be handed off as a Runnable and processed
 * on whatever thread runs it.
 */
package com.apptimize;

import android.os.Message;

class MessageRunnable implements Runnable {

    final Connection connection;
    final Message message;

    MessageRunnable(Connection connection, Message message) {
        this.connection = connection;
        this.message = message;
    }

    @Override
    public void run() {
        connection.processMessage(message);
    }
}
