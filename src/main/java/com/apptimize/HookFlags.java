/*
 * Non-instantiable holder of one mutable static int, loopMode.
 */
package com.apptimize;

final class HookFlags {

    static int loopMode;

    private HookFlags() {
    }
}
