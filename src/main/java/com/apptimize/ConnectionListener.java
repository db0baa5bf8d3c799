package com.apptimize;

import org.json.JSONObject;

class ConnectionListener {
    final MessageSender sender;

    ConnectionListener(MessageSender sender) {
        this.sender = sender;
    }

    void onOpen() {
        Log.verbose(MessageSender.TAG, sender.transport.getUrl());
    }

    void onMessage(JSONObject message) {
        sender.handleMessage(message, sender.parser);
    }

    void onClose() {
        sender.setReady(false);
    }
}
