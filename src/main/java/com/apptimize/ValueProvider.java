/*
 * Declares a single method that supplies a Database instance when called.
 */
package com.apptimize;

public interface ValueProvider {
    public Database provide();
}
