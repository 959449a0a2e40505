package com.htc.demoflo.util;

import android.util.Log;

/**
 * Logging helpers that prefix each message with the caller's location.
 */
public class DebugLog {

    private static final String LOG_TAG = "DemoFLODebug";

    /**
     * Logs the current call location using the INFO log level.
     */
    public static void logLocation() {

        Log.i(LOG_TAG, callerPrefix());
    }

    /**
     * Logs the current call location followed by the message, at the INFO log level.
     */
    public static void logLocation(String message) {

        Log.i(LOG_TAG, callerPrefix() + message);
    }

    /**
     * Wrapper around Log.w that also prepends the calling location.
     */
    public static void warnWithThrowable(String message, Throwable t) {

        Log.w(LOG_TAG, callerPrefix() + message, t);
    }

    /**
     * Wrapper around Log.v that also prepends the calling location.
     */
    public static void verbose(String message) {

        Log.v(LOG_TAG, callerPrefix() + message);
    }

    /**
     * Builds a prefix of the location of the caller (class, method, line
     * number) to print before a log message.
     */
    private static String callerPrefix() {

        // Element 4 is the code that called the public logging method.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        // Index 4 holds only while callerPrefix is called directly from a public method here. An
        // extra call layer shifts the reported location. "com.htc.demoflo.util.Foo" becomes "Foo".
        String className = element.getClassName();
        // Remove the path component to the class name:
        className = className.substring(className.lastIndexOf('.') + 1,
                className.length());
        // Yields e.g. "[Foo.bar():42] ", which goes before the message.
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(className).append(".")
                .append(element.getMethodName()).append("():")
                .append(element.getLineNumber()).append("] ");
        return builder.toString();
    }

    /**
     * Wrapper around android.util.Log.i that includes a prefix with the caller
     * location.
     * 
     * @see Log#i(String, String)
     */
    public static void info(String message) {

        Log.i(LOG_TAG, callerPrefix() + message);
    }

    /**
     * Wrapper around android.util.Log.w that includes a prefix with the caller
     * location.
     * 
     * @see Log#w(String, String)
     */
    public static void warn(String message) {

        Log.w(LOG_TAG, callerPrefix() + message);
    }

    /**
     * Wrapper around android.util.Log.e that includes a prefix with the caller
     * location.
     * 
     * @see Log#e(String, String)
     */
    public static void error(String message) {

        Log.e(LOG_TAG, callerPrefix() + message);
    }
}
