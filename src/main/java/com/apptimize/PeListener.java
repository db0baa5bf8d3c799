package com.apptimize;

import org.json.JSONObject;

class PeListener implements ConfigCallback {
    /* synthetic */ PeListener(final ConfigSession owner, final ConfigSessionAccess marker) {
        this(owner);
    }

    private PeListener(final ConfigSession owner) {
        this.owner = owner;
    }

    @Override
    public void handleStateMessage(final JSONObject e) {
        this.owner.handle(e);
    }

    @Override
    public void handleCloseMessage(final JSONObject e) {
        this.owner.reset();
    }

    @Override
    public void handleOpenMessage(final JSONObject e) {
        this.owner.schedule(new ScheduledCallback(this, e));
    }

    @Override
    public void handleChangeMessage(final JSONObject e) {
        this.owner.stop();
    }

    @Override
    public void applyConfig(final JSONObject e) {
        this.owner.delay(new DelayedCallback(this, e));
    }

    @Override
    public void handleListMessage(final JSONObject e) {
        this.owner.pending.add(e);
    }

    @Override
    public void onConfigChanged() {
        this.owner.stop();
        this.owner.flush();
    }

    final ConfigSession owner;
}
