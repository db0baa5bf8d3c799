/*
 * Byte transport with connect and close, plus send, which may throw IOException.
 */
package com.apptimize;

import java.io.IOException;

interface Transport {
    void connect();

    void close();

    void send(byte[] data) throws IOException;
}
