/*
 * Returns the smallestScreenWidthDp field of the supplied Configuration, in dp units.
 */
package com.apptimize;

import android.content.res.Configuration;

class ScreenWidthReader {

    public static int getSmallestScreenWidthDp(Configuration config) {
        return config.smallestScreenWidthDp;
    }
}
