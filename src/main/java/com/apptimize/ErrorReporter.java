/*
 * Writes error codes to the error log under the class-name tag, optionally followed by details, a
 * parameter map's text form, or an exception.
 */
package com.apptimize;

import java.util.Map;

class ErrorReporter {

    private static final String TAG = ErrorReporter.class.getSimpleName();

    void report(ErrorCode code) {
        Log.error(TAG, code.name());
    }

    void report(ErrorCode code, Object details) {
        // details is joined as a string, so a null value prints as the word null.
        Log.error(TAG, code.name() + " " + details);
    }

    void reportError(ErrorCode code, Exception e) {
        Log.error(TAG, code.name(), e);
    }

    void reportWithParams(ErrorCode code, Map<String, String> params) {
        Log.error(TAG, code.name() + " " + params);
    }
}
