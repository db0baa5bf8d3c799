/*
 * Runnable carrying one message, which it passes to the connection's processing method on whatever
 * thread runs it.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask implements Runnable {

    final Connection connection;
    final Message msg;

    MessageDispatchTask(Connection connection, Message msg) {
        this.connection = connection;
        this.msg = msg;
    }


    @Override
    public void run() {
        connection.processMessage(msg);
    }
}
