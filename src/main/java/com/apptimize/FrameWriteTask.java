/*
 * Writes one prebuilt byte frame to the connection's socket while holding the connection lock, so
 * frames from concurrent tasks do not interleave. A null socket makes the task do nothing, and I/O
 * or runtime failures are reported to the connection's handler instead of being thrown.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask implements Runnable {
    final byte[] frame;
    final WebSocketConnection connection;

    FrameWriteTask(WebSocketConnection connection, byte[] frame) {
        this.connection = connection;
        this.frame = frame;
    }

    public void run() {
        try {
            synchronized (connection.lock) {
                if (connection.socket != null) {
                    OutputStream outputStream = connection.socket.getOutputStream();
                    outputStream.write(frame);
                    outputStream.flush();
                }
            }
        } catch (IOException e) {
            connection.handler.fail(e);
        } catch (RuntimeException e) {
            connection.handler.fail(e);
        }
    }
}
