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
    public void onMessageReceived(final JSONObject e) {
        this.owner.messages.handle(e);
    }

    @Override
    public void onClosed(final JSONObject e) {
        this.owner.messages.reset();
    }

    @Override
    public void onScheduled(final JSONObject e) {
        this.owner.scheduler.schedule(new ScheduledCallback(this, e));
    }

    @Override
    public void onReconnect(final JSONObject e) {
        this.owner.stop();
    }

    @Override
    public void onTimeout(final JSONObject e) {
        this.owner.scheduler.delay(new DelayedCallback(this, e));
    }

    @Override
    public void onEvent(final JSONObject e) {
        this.owner.pending.add(e);
    }

    @Override
    public void onStop() {
        this.owner.stop();
        this.owner.messages.flush();
    }

    final ConfigSession owner;
}
