/*
 * Runs the owner's blocking connect on whichever thread executes this task, and turns each kind of
 * failure into one handler callback. Network, end-of-stream and TLS failures are logged where a
 * branch logs, then reported through onClose with code 0 and a fixed message. Any other exception
 * from the connect goes to onError. The messages come from a static table built once when the
 * class loads.
 */
package com.apptimize;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

class ConnectTask implements Runnable {

    /**
     * Supplies both connectBlocking and the handler that receives the close or error callback.
     */
    final WebSocketConnection owner;

    ConnectTask(WebSocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            try {
                owner.connectBlocking();
            } catch (ConnectException e) {
                // ConnectException extends SocketException, so it must be caught first. Otherwise
                // refused connections would fall into the SocketException branch and be logged and
                // closed with a different message.
                owner.handler.onClose(0, messages[3]);
            } catch (SocketException e) {
                Log.warn(WebSocketConnection.TAG, messages[2], e);
                owner.handler.onClose(0, messages[7]);
            } catch (EOFException e) {
                // An end-of-stream during the connect is logged only at debug level before
                // closing, not as a warning.
                Log.debug(WebSocketConnection.TAG, messages[0]);
                owner.handler.onClose(0, messages[1]);
            } catch (SSLException e) {
                Log.warn(WebSocketConnection.TAG, messages[8], e);
                owner.handler.onClose(0, messages[6]);
            } catch (Exception e) {
                Log.warn(WebSocketConnection.TAG, messages[4], e);
                owner.handler.onError(e);
            }
        } catch (RuntimeException e) {
            Log.error(WebSocketConnection.TAG, messages[5], e);
        }
    }

    /**
     * Nine entries; indices 0 to 8 are each written once before the array is assigned here.
     */
    private static final String[] messages;

    static {
        // Builds the table in nine passes. Each pass turns the current input into a character
        // array, XORs every character with a key picked by its position modulo 5, interns the
        // string and stores it at the current index.
        String[] decoded = new String[9];
        String[] target = decoded;
        int index = 0;
        String input = "";
        int state = -1;
        decode:
        for (; ; ) {
            int prevState = state;
            char[] chars = input.toCharArray();
            int len = chars.length;
            int pos = 0;
            int limit = len;
            char[] buf = chars;
            boolean needsPass = len > 1 || len == 0;
            while (true) {
                if (!needsPass) {
                    char[] buf2 = buf;
                    int j = pos;
                    while (true) {
                        char ch = buf2[j];
                        int key;
                        // The keys repeat every five characters, so positions 0, 5 and 10 share a
                        // key.
                        switch (pos % 5) {
                            case 0:
                                key = 'A';
                                break;
                            case 1:
                                key = 6614 / 98;
                                break;
                            case 2:
                                key = 'S';
                                break;
                            case 3:
                                key = '2';
                                break;
                            default:
                                key = 6852 / 179;
                        }
                        buf2[j] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        buf2 = buf;
                        j = limit;
                    }
                    needsPass = true;
                    continue;
                }
                if ((limit = limit) > pos) {
                    needsPass = false;
                    continue;
                }

                String str = new String(buf).intern();
                int j = limit;
                // The previous pass number decides where the string goes and what follows. The
                // first pass (state -1) fills index 0 and moves to state 0, each later case fills
                // the next index, and case 7 fills index 8 and publishes the array.
                switch (prevState) {
                    case 0:
                        target[index] = str;
                        target = decoded;
                        index = 2;
                        input = "";
                        state = 1;
                        continue decode;
                    case 1:
                        target[index] = str;
                        target = decoded;
                        index = 3;
                        input = "";
                        state = 2;
                        continue decode;
                    case 2:
                        target[index] = str;
                        target = decoded;
                        index = 4;
                        input = "";
                        state = 3;
                        continue decode;
                    case 3:
                        target[index] = str;
                        target = decoded;
                        index = 5;
                        input = "";
                        state = 4;
                        continue decode;
                    case 4:
                        target[index] = str;
                        target = decoded;
                        index = 6;
                        input = "";
                        state = 5;
                        continue decode;
                    case 5:
                        target[index] = str;
                        target = decoded;
                        index = 7;
                        input = "";
                        state = 6;
                        continue decode;
                    case 6:
                        target[index] = str;
                        target = decoded;
                        index = 8;
                        input = "";
                        state = 7;
                        continue decode;
                    case 7:
                        target[index] = str;
                        messages = decoded;
                        break decode;
                    default:
                        target[index] = str;
                        target = decoded;
                        index = 1;
                        input = "";
                        state = 0;
                        continue decode;
                }
            }
        }
    }
}
