/*
 * Static facade that forwards each level, tag, message and throwable unchanged to Log; the private
 * constructor blocks instantiation.
 */
package com.apptimize;

final class SdkLog {

    private SdkLog() {
    }

    static void debug(String tag, String msg) { Log.debug(tag, msg); }
    static void info(String tag, String msg) { Log.info(tag, msg); }
    static void notice(String tag, String msg) { Log.notice(tag, msg); }
    static void warn(String tag, String msg) { Log.warn(tag, msg); }
    static void alert(String tag, String msg) { Log.alert(tag, msg); }
    static void error(String tag, String msg, Throwable t) { Log.error(tag, msg, t); }
    static void logException(String tag, String msg, Throwable t) { Log.logException(tag, msg, t); }
}
