/*
 * Static facade over Log with one method per level; each passes the tag, the message and any
 * Throwable straight through. The private constructor prevents instances. warning forwards to
 * Log.warn and is the only method whose target has a different name.
 */
package com.apptimize;

final class ApptimizeLogger {

    private ApptimizeLogger() {
    }

    static void verbose(String tag, String msg) { Log.verbose(tag, msg); }
    static void trace(String tag, String msg) { Log.trace(tag, msg); }
    static void debug(String tag, String msg) { Log.debug(tag, msg); }
    static void debug(String tag, String msg, Throwable t) { Log.debug(tag, msg, t); }
    static void info(String tag, String msg) { Log.info(tag, msg); }
    static void notice(String tag, String msg) { Log.notice(tag, msg); }
    static void warning(String tag, String msg) { Log.warn(tag, msg); }
    static void error(String tag, String msg) { Log.error(tag, msg); }
    static void exception(String tag, String msg, Throwable t) { Log.exception(tag, msg, t); }
}
