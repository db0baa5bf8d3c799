/*
 * Non-instantiable holder of one mutable static int, loopMode.
 */
package com.apptimize;

final class ListFlags {

    static int loopMode;

    private ListFlags() {
    }
}
