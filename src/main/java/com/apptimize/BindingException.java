/*
 * Checked exception carrying only a message; callers must declare or catch it.
 */
package com.apptimize;

public class BindingException extends Exception {
    public BindingException(String message) {
        super(message);
    }
}
