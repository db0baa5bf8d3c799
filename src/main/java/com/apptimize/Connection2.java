package com.apptimize;

import java.io.IOException;

interface Connection2 {
    void connect();

    void close();

    void send(byte[] data) throws IOException;
}
