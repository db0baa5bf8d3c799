package com.apptimize;

import org.json.JSONObject;

class DataSourceListener {
    final MessageSender sender;

    DataSourceListener(MessageSender sender) {
        this.sender = sender;
    }

    void onData(JSONObject data) {
        sender.sendOrQueue(data);
    }
}
