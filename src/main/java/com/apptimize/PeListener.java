/*
 * Adapts configuration callbacks onto a ConfigSession by forwarding each message to it. State
 * messages are handled directly, open messages are wrapped for scheduling and applied configs are
 * wrapped for delaying. List messages are queued on the session's pending collection.
 */
package com.apptimize;

import org.json.JSONObject;

class PeListener implements ConfigCallback {
    PeListener(final ConfigSession owner) {
        this.owner = owner;
    }

    @Override
    public void handleStateMessage(final JSONObject message) {
        this.owner.handle(message);
    }

    @Override
    public void handleCloseMessage(final JSONObject message) {
        this.owner.reset();
    }

    @Override
    public void handleOpenMessage(final JSONObject message) {
        this.owner.schedule(new ScheduledCallback(this, message));
    }

    @Override
    public void handleChangeMessage(final JSONObject message) {
        this.owner.stop();
    }

    @Override
    public void applyConfig(final JSONObject message) {
        this.owner.delay(new DelayedCallback(this, message));
    }

    @Override
    public void handleListMessage(final JSONObject message) {
        this.owner.pending.add(message);
    }

    @Override
    public void onConfigChanged() {
        // Stop comes first, so the flush runs on a session that has already stopped.
        this.owner.stop();
        this.owner.flush();
    }

    final ConfigSession owner;
}
