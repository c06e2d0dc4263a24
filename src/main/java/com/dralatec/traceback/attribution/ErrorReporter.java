package com.dralatec.traceback.attribution;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Logs errors and events to logcat and forwards them to the registered reporter.
 * Any failure while logging or reporting is ignored.
 */
public final class ErrorReporter {

    /**
     * Set an object to be used as a reporting target when logging errors and other log events.
     * @param target the target that will receive the log events
     */
    public static void setReporter(EventTracker target) {
        reporterRef = new WeakReference<EventTracker>(target);
    }

    /**
     * Get the innermost exception (root cause) in the Throwable's cause stack.
     * @param e the Throwable
     * @return the root cause
     */
    public static Throwable getRootCause(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }

    /**
     * Send an error to the reporter, as well as print an error to logcat.
     * @param tag a tag for filtering the logcat error displays
     * @param message the error message to present at the logcat and reporter
     * @param t the Throwable that caused the problem
     * @param externalLog set to true to log the message through the external error log;
     *                    false prints the line location of the error instead
     */
    public static void logError(String tag, String message, Throwable t, boolean externalLog) {
        try {
            logWithCaller(tag, message, t, externalLog, false);
        } catch (Throwable ignored) {
        }
    }

    private static WeakReference<EventTracker> reporterRef;

    public static void logWithCaller(String tag, String message, Throwable t, boolean externalLog, boolean excludeLastCall) {
        try {
            final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            final StackTraceElement currentCall = elements[4];
            final int line = currentCall.getLineNumber();
            if (externalLog) {
                LogUtils.ExtLogError(tag, message);
                if (t != null) {
                    LogUtils.LogError(tag, decode(0, 8, '\0').intern(), t);
                }
            } else {
                LogUtils.LogError(tag, decode(8, 19, '\0').intern() + line);
                LogUtils.LogError(tag, message, t);
            }

            dispatchLog(tag, message, decode(27, 10, '\ucd7e').intern() + line, line, t, null, false, excludeLastCall);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Send an event to the reporter, printing it to logcat together with its line location.
     * @param tag a tag for filtering the logcat messages
     * @param message the error message to present at the logcat and reporter
     * @param extra the text reported as the event, extended with the line location
     * @param extraValues additional json data (optional, can be null)
     */
    public static void logEvent(String tag, String message, String extra, Throwable t, JSONObject extraValues) {
        try {
            final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            final StackTraceElement currentCall = elements[5];
            final int line = currentCall.getLineNumber();
            dispatchLog(tag, message, extra, line, t, extraValues, true, false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Send an error to the reporter together with the stack trace of the given Throwable.
     * @param tag a tag for filtering the logcat error displays
     * @param message the error message to present at the reporter
     * @param extra the text reported as the event
     */
    public static void logWithTrace(String tag, String message, String extra, Throwable t) {
        try {
            final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            final StackTraceElement currentCall = elements[4];
            final int line = currentCall.getLineNumber();

            dispatchLog(tag, message, extra, line, t, null, false, false);
        } catch (Throwable ignored) {
        }
    }

    private static void dispatchLog(String tag, String message, String extra, int line, Throwable t, JSONObject extraOptions, boolean addLocation, boolean excludeLastCall) {
        try {
            String reportedMessage = extra;
            if (addLocation) {
                reportedMessage += (decode(37, 1, '\0').intern() + line);
                LogUtils.LogError(tag, decode(38, 11, '\u2c7e').intern() + reportedMessage + decode(49, 13, '\0').intern());
                LogUtils.LogError(tag, message, t);
            }

            EventTracker reporter = reporterRef.get();
            if (reporter == null) {
                return;
            }

            reporter.sendEventWithData(tag, message, reportedMessage, Log.getStackTraceString(t), extraOptions, excludeLastCall);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Send a message to the reporter, as well as print a message to logcat.
     * Nothing is sent when {@code extra} is empty.
     * @param tag a tag for filtering the logcat error displays
     * @param message the error message to present at the logcat and reporter
     */
    public static void logMessage(String tag, String message, String extra, String urlOrScreen) {
        try {
            final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            final StackTraceElement currentCall = elements[4];
            final int line = currentCall.getLineNumber();

            if (TextUtils.isEmpty(extra)) { return; }

            final String reportedMessage = extra + decode(37, 1, '\0').intern() + line;
            LogUtils.LogError(tag, decode(38, 11, '\u2c7e').intern() + reportedMessage + decode(49, 13, '\0').intern());
            LogUtils.LogError(tag, message + ((urlOrScreen != null) ? (decode(62, 1, '\ud142').intern() + urlOrScreen) : ""));
            EventTracker reporter = reporterRef.get();
            if (reporter == null) {
                return;
            }

            reporter.sendEvent(tag, message, reportedMessage, urlOrScreen);
        } catch (Throwable ignored) {
        }
    }

    private static char[] encodedChars = {};
    private static long decodeKey = 2989584289904564750L;

    // Decodes a string stored in encodedChars at the given offset.
    private static String decode(int offset, int length, char mask) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }
}
