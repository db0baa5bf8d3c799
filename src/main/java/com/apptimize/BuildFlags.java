/*
 * Non-instantiable holder for two mutable static settings, a flag and a debug level.
 */
package com.apptimize;

final class BuildFlags {

    static boolean flag;
    static int debugLevel;

    private BuildFlags() {
    }
}
