/*
 * Captured arguments for one deferred event log; running it forwards them to the router's
 * registry.
 */
package com.apptimize;

class ResyncTask implements Runnable {
    final MessageRouter router;
    final String key;
    final String eventId;
    final Object[] properties;
    final long valueReported;
    final long stored;

    ResyncTask(MessageRouter router, String key, String eventId, Object[] properties, long valueReported, long stored) {
        this.router = router;
        this.key = key;
        this.eventId = eventId;
        this.properties = properties;
        this.valueReported = valueReported;
        this.stored = stored;
    }

    @Override
    public void run() {
        // Passes stored, not valueReported, as the third argument.
        router.registry.logEvent(key, eventId, stored, properties);
    }
}
