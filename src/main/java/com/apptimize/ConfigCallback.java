/*
 * Receiver for incoming JSON messages by kind (state, close, open, change, list), for applying a
 * config, and for change notifications.
 */
package com.apptimize;

import org.json.JSONObject;

interface ConfigCallback {
    void handleStateMessage(JSONObject message);

    void handleCloseMessage(JSONObject message);

    void handleOpenMessage(JSONObject message);

    void handleChangeMessage(JSONObject message);

    void applyConfig(JSONObject message);

    void handleListMessage(JSONObject message);

    void onConfigChanged();
}
