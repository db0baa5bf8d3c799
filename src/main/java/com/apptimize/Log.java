/*
 * Static logging facade over android.util.Log in which each method forwards straight to one
 * Android level, so the method name chooses only the level. verbose and trace map to v; debug, d
 * and logDetail to d; info, i, infoWithCause, notice, logNotice and logMessage to i; warn, w,
 * warning and warnWithCause to w; alert and fatal to wtf. Every other string-tag method maps to e.
 */
package com.apptimize;

final class Log {

    static int counter;
    static int count;
    static int level;
    static int state;
    static int instanceCount;
    static int controlValue;

    private Log() {
    }

    /**
     * Each of these passes the tag, message and throwable on unchanged and returns nothing,
     * dropping the int that android.util.Log returns.
     */
    static void verbose(String tag, String msg) { android.util.Log.v(tag, msg); }
    static void verbose(String tag, String msg, Throwable t) { android.util.Log.v(tag, msg, t); }
    static void trace(String tag, String msg) { android.util.Log.v(tag, msg); }
    static void trace(String tag, String msg, Throwable t) { android.util.Log.v(tag, msg, t); }
    static void debug(String tag, String msg) { android.util.Log.d(tag, msg); }
    static void debug(String tag, String msg, Throwable t) { android.util.Log.d(tag, msg, t); }
    static void d(String tag, String msg) { android.util.Log.d(tag, msg); }
    static void logDetail(String tag, String msg) { android.util.Log.d(tag, msg); }
    static void info(String tag, String msg) { android.util.Log.i(tag, msg); }
    static void info(String tag, String msg, Throwable t) { android.util.Log.i(tag, msg, t); }
    static void i(String tag, String msg) { android.util.Log.i(tag, msg); }
    static void infoWithCause(String tag, String msg, Throwable t) { android.util.Log.i(tag, msg, t); }
    static void notice(String tag, String msg) { android.util.Log.i(tag, msg); }
    static void logNotice(String tag, String msg) { android.util.Log.i(tag, msg); }
    static void logMessage(String tag, String msg) { android.util.Log.i(tag, msg); }
    static void warn(String tag, String msg) { android.util.Log.w(tag, msg); }
    static void warn(String tag, String msg, Throwable t) { android.util.Log.w(tag, msg, t); }
    static void w(String tag, String msg) { android.util.Log.w(tag, msg); }
    static void warning(String tag, String msg, Throwable t) { android.util.Log.w(tag, msg, t); }
    static void warnWithCause(String tag, String msg, Throwable t) { android.util.Log.w(tag, msg, t); }
    static void error(String tag, String msg) { android.util.Log.e(tag, msg); }
    static void error(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void e(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void errorWithThrowable(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void logError(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void exception(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void logException(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void failure(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void report(String tag, String msg) { android.util.Log.e(tag, msg); }
    static void report(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void critical(String tag, String msg) { android.util.Log.e(tag, msg); }
    static void critical(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void severe(String tag, String msg) { android.util.Log.e(tag, msg); }
    /**
     * wtf is Android's most severe level, and depending on system configuration it can terminate
     * the process, so alert and fatal do more than an error log might.
     */
    static void alert(String tag, String msg) { android.util.Log.wtf(tag, msg); }
    static void fatal(String tag, String msg, Throwable t) { android.util.Log.wtf(tag, msg, t); }

    /**
     * Overload picked when the first argument is a LogLevel rather than a tag string. It always
     * logs under Apptimize.TAG and maps VERBOSE, DEBUG, INFO and WARN to their Android levels, and
     * any other level falls to error.
     */
    static void logException(ApptimizeOptions.LogLevel level, String msg, Exception e) {
        switch (level) {
            case VERBOSE:
                android.util.Log.v(Apptimize.TAG, msg, e);
                break;
            case DEBUG:
                android.util.Log.d(Apptimize.TAG, msg, e);
                break;
            case INFO:
                android.util.Log.i(Apptimize.TAG, msg, e);
                break;
            case WARN:
                android.util.Log.w(Apptimize.TAG, msg, e);
                break;
            default:
                android.util.Log.e(Apptimize.TAG, msg, e);
                break;
        }
    }
}
