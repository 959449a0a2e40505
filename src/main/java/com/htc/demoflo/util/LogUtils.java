/*
 * Thin wrappers over android.util.Log at each level. Each method puts "[DemoFLODebug]" in front of
 * the caller's tag, so "ScheduleService" is logged as "[DemoFLODebug]ScheduleService". A null
 * message is replaced with "null log string", so Log never gets a null message.
 */
package com.htc.demoflo.util;

import android.util.Log;

public class LogUtils {

    private static final String LOG_TAG = "[DemoFLODebug]";

    public static void verbose(String tag, String log) {

        // A null tag is not replaced; string concatenation turns it into "[DemoFLODebug]null".
        if (null == log) {
            log = "null log string";
        }
        Log.v(LOG_TAG + tag, log);
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        if (null == message) {
            message = "null log string";
        }
        Log.w(LOG_TAG + tag, message, throwable);
    }

    public static void info(String tag, String message) {
        if (null == message) {
            message = "null log string";
        }
        Log.i(LOG_TAG + tag, message);
    }

    /**
     * Same as info(tag, message), but also passes the throwable so its stack trace is logged.
     */
    public static void info(String tag, String message, Throwable throwable) {
        if (null == message) {
            message = "null log string";
        }
        Log.i(LOG_TAG + tag, message, throwable);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (null == message) {
            message = "null log string";
        }
        Log.e(LOG_TAG + tag, message, throwable);
    }

    public static void debug(String tag, String message) {
        if (null == message) {
            message = "null log string";
        }
        Log.d(LOG_TAG + tag, message);
    }

    public static void warn(String tag, String message) {
        if (null == message) {
            message = "null log string";
        }
        Log.w(LOG_TAG + tag, message);
    }

    public static void error(String tag, String message) {
        if (null == message) {
            message = "null log string";
        }
        Log.e(LOG_TAG + tag, message);
    }
}
