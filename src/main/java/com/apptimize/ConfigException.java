/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.apptimize;

public class ConfigException extends Exception {
    public ConfigException(String msg) {
        super(msg);
    }
}
