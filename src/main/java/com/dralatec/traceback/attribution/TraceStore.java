/*
 * Manages connectivity tracking and JSON POSTs. The constructor creates a NetworkReceiver on the
 * application context. start registers that receiver and enables posting. post wraps
 * HttpClient.postJson in a ResultSupplier and passes it to AdIds.executeTask with a fresh
 * PostTask. A call made before start, or with an empty URL, is logged and dropped.
 */
package com.dralatec.traceback.attribution;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class TraceStore {
    static String TAG;
    private static int keyOffset;

    private Context appContext;
    NetworkReceiver store;
    /**
     * Gates runTask. Nothing shown ever resets it.
     */
    private boolean started = false;

    public TraceStore(Context context) {
        appContext = context.getApplicationContext();
        store = new NetworkReceiver(context.getApplicationContext());
    }

    public final NetworkReceiver getStore() {
        return this.store;
    }

    public final void start() {
        store.register();
        started = true;
    }

    @TargetApi(3)
    public final void post(final String url, final JSONObject json, TaskCallback taskCallback) {
        if (!TextUtils.isEmpty(url)) {
            // The supplier defers the POST until the task actually runs.
            runTask(taskCallback, new ResultSupplier() {
                @Override
                public final HttpResult get() {
                    return HttpClient.postJson(json, url);
                }
            });
        } else {
            LogUtils.LogError(TAG, decryptString(30, "", true, 133, 77).intern());
        }
    }

    final void runTask(TaskCallback taskCallback, ResultSupplier resultSupplier) {
        if (started) {
            AdIds.executeTask(new PostTask(this), taskCallback, resultSupplier);
        } else {
            LogUtils.LogError(TAG, decryptString(49, "", true, 135, 63).intern());
        }
    }

    interface ResultSupplier {
        HttpResult get();
    }

    static {
        // initKey must run first, because decryptString subtracts keyOffset while building TAG.
        initKey();
        TAG = decryptString(14, "", false, 129, 21).intern();
    }

    static void initKey() {
        keyOffset = 37;
    }

    // Decodes an obfuscated string literal: shifts each char, rotates, and optionally reverses.
    private static String decryptString(int rotation, String buf, boolean reverse, int key, int len) {
        char[] cbuf = buf != null ? buf.toCharArray() : (char[]) (Object) buf;
        char[] result = new char[len];

        for (int i = 0; i < len; i++) {
            // Each of the first len chars is shifted by key minus keyOffset. For example, with key
            // 129 and keyOffset 37, each char rises by 92.
            result[i] = (char) (cbuf[i] + key);
            result[i] -= keyOffset;
        }

        // Rotates left by rotation places. For example, with len 5 and rotation 2, "abcde" becomes
        // "cdeab".
        if (rotation > 0) {
            char[] temp = new char[len];
            System.arraycopy(result, 0, temp, 0, len);
            System.arraycopy(temp, 0, result, len - rotation, rotation);
            System.arraycopy(temp, rotation, result, 0, len - rotation);
        }

        // Reversal is applied after rotation.
        if (reverse) {
            char[] reversed = new char[len];
            for (int i = 0; i < len; i++) {
                reversed[i] = result[len - i - 1];
            }
            result = reversed;
        }

        return new String(result);
    }
}
