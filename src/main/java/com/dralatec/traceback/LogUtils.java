package com.dralatec.traceback;

import android.util.Log;

/**
 * Logging facade over {@link Log}: the debug and error logs print only while {@link #logDebug} is on,
 * the {@code Ext*} logs are meant for the app's developer and always print.
 */
public final class LogUtils {
    /**
     * Public, mutable and not volatile, so a change made on one thread may not show at once on
     * another.
     */
    public static boolean logDebug = false;

    public static void LogDebug(String tag, String message) {
        if (logDebug) {
            Log.d(tag, message);
        }
    }

    public static void LogDebug(String tag, String message, Object extra) {
        if (logDebug) {
            // extra is joined by string concatenation, so a null extra prints as "null".
            Log.d(tag, message + " " + extra);
        }
    }

    /**
     * Errors are hidden too while logDebug is off. Use ExtLogError for errors that must always
     * print.
     */
    public static void LogError(String tag, String message) {
        if (logDebug) {
            Log.e(tag, message);
        }
    }

    public static void LogError(String tag, String message, Throwable error) {
        if (logDebug) {
            Log.e(tag, message, error);
        }
    }

    public static void LogWarning(String tag, String message) {
        if (logDebug) {
            Log.w(tag, message);
        }
    }

    public static void ExtLogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void ExtLogInfo(String tag, String message) {
        Log.i(tag, message);
    }
}
