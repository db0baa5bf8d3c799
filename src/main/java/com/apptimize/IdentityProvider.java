/*
 * Immutable holder of one id string, returned exactly as given.
 */
package com.apptimize;

class IdentityProvider {
    private final String id;

    IdentityProvider(String id) {
        this.id = id;
    }

    String getId() {
        return id;
    }
}
