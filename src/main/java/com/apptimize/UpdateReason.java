/*
 * Immutable carrier of one message string.
 */
package com.apptimize;

final class UpdateReason {
    private final String message;

    UpdateReason(String message) {
        this.message = message;
    }

    String getMessage() {
        return message;
    }
}
