package com.apptimize;

enum ConnectionState {
    STOPPED, STARTING, CONNECTING, CONNECTED, CLOSING, DISCONNECTED
}
