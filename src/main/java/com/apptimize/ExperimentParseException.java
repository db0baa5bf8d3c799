/*
 * Checked exception that carries a message and the underlying cause of a parse failure.
 */
package com.apptimize;

public class ExperimentParseException extends Exception {
    public ExperimentParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
