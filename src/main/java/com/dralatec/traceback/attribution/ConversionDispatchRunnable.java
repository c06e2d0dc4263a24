/*
 * Runs on the UI thread to hand conversion parameters and the current AppsFlyer UID to the
 * ResultCallback, then marks the owning reporter as reported so that later retries exit.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

final class ConversionDispatchRunnable extends SafeRunnable {

    private AppsFlyerReporter owner;

    private Map params;
    private Context appContext;
    private ResultCallback callback;

    ConversionDispatchRunnable(AppsFlyerReporter owner,
                               ResultCallback callback,
                               Map params,
                               Context appContext) {
        this.owner = owner;
        this.callback = callback;
        this.params = params;
        this.appContext = appContext;
    }

    @Override
    public final void safeRun() throws Exception {
        // The UID is looked up at delivery time and may be null; if onResult throws, the next line
        // is skipped and reported stays false.
        callback.onResult(decodeString("").intern(), params,
                AppsFlyerReporter.getAppsFlyerUid(appContext));
        owner.reported = true;
    }

    private static long cipherKey = -4600383526768629532L;

    /**
     * The first char is the key: output[i - 1] = in[i] ^ i * in[0] ^ cipherKey, so the result is
     * one char shorter than the input, and an empty input fails on the array size.
     */
    private static String decodeString(String encodedString) {
        char[] chars = encodedString != null ? encodedString.toCharArray() : (char[]) (Object) encodedString;
        char[] chars2 = chars;
        char[] decodedChars = new char[chars2.length - 1];
        int i = 1;
        while (i < chars2.length) {
            decodedChars[i - 1] = (char) (chars2[i] ^ i * chars2[0] ^ cipherKey);
            i++;
        }
        return new String(decodedChars);
    }

    private static int seedA = 0;
    private static int seedB = 1;
}
