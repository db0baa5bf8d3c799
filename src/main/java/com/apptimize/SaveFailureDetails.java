/*
 * Describes a JSON failure that occurred while saving one property, for use in messages.
 */
package com.apptimize;

import org.json.JSONException;

class SaveFailureDetails {

    private final PropertySyncer syncer;
    private final SharedHolder<?> holder;
    private final JSONException cause;

    SaveFailureDetails(PropertySyncer syncer, SharedHolder<?> holder, JSONException cause) {
        this.syncer = syncer;
        this.holder = holder;
        this.cause = cause;
    }

    @Override
    public String toString() {
        // Example: key "color" with message "bad value" gives "color: bad value".
        return holder.property.getKey() + ": " + cause.getMessage();
    }
}
