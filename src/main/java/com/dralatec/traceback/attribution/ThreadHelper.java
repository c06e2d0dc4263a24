/*
 * Gives shared Handlers for running work on the main thread or on one background thread. The main
 * handler is bound to the main Looper when the class loads. The worker handler and its
 * HandlerThread are created on the first worker post and reused after that. runOnUiThread runs the
 * callback inline when the caller is already on the main thread, while the post methods always
 * queue it.
 */
package com.dralatec.traceback.attribution;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

public final class ThreadHelper {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler workerHandler;

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void runOnUiThread(Runnable callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
        } else {
            mainHandler.post(callback);
        }
    }

    /**
     * Queues even when called from the main thread, so the callback runs after the current message
     * finishes instead of inline.
     */
    public static void postToMain(Runnable callback) {
        mainHandler.post(callback);
    }

    public static void postDelayedToMain(SafeRunnable callback, long delayMillis) {
        mainHandler.postDelayed(callback, delayMillis);
    }

    public static void postToWorker(Runnable callback) {
        getWorkerHandler().post(callback);
    }

    public static void postDelayedToWorker(Runnable callback, long delayMillis) {
        getWorkerHandler().postDelayed(callback, delayMillis);
    }

    /**
     * Synchronized so that concurrent first calls start only one HandlerThread. The thread is
     * started before getLooper, which blocks until its looper is ready, and this class never quits
     * the thread.
     */
    private static synchronized Handler getWorkerHandler() {
        if (workerHandler == null) {
            final HandlerThread workerThread = new HandlerThread(decodeString(10, "", true, 168, 10).intern());
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }

    /**
     * Adds offset to each char and subtracts the static offset field, then rotates the result left
     * by shift and optionally reverses it.
     */
    private static String decodeString(int shift, String str, boolean reverse, int offset, int length) {
        char[] chars = str == null ? null : str.toCharArray();
        char[] buffer = new char[length];

        for (int i = 0; i < length; i++) {
            buffer[i] = (char) (chars[i] + offset);
            buffer[i] -= ThreadHelper.offset;
        }

        if (shift > 0) {
            final char[] rotated = new char[length];
            System.arraycopy(buffer, 0, rotated, 0, length);
            System.arraycopy(rotated, 0, buffer, length - shift, shift);
            System.arraycopy(rotated, shift, buffer, 0, length - shift);
        }

        if (reverse) {
            final char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = buffer[length - i - 1];
            }
            buffer = reversed;
        }

        return new String(buffer);
    }

    private static int offset = 80;
}
