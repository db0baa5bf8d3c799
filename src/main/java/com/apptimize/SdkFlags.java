/*
 * Holds one global static switch, false until set; instances cannot be created.
 */
package com.apptimize;

final class SdkFlags {

    static boolean altFlow;

    private SdkFlags() {
    }
}
