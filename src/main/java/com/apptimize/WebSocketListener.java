package com.apptimize;

class WebSocketListener {
    final RealtimeConnection connection;

    WebSocketListener(RealtimeConnection connection) {
        this.connection = connection;
    }

    void onOpen() {
        connection.onOpen();
    }

    void onTextMessage(String message) {
        connection.onTextMessage(message);
    }

    void onBinaryMessage(byte[] data) {
        connection.onBinaryMessage(data);
    }

    void onClose(int code, String reason) {
        connection.scheduleRetry(code, reason);
    }

    void onError(Exception e) {
        connection.onError(e);
    }

    void fail(Exception e) {
        connection.fail(e);
    }
}
