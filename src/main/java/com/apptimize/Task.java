/*
 * A unit of work with one execute method that takes no arguments and returns nothing.
 */
package com.apptimize;

public interface Task {
    void execute();
}
