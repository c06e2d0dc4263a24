/*
 * Holds one string from an incoming Intent in shared preferences until it is delivered. storeExtra
 * saves the extra only when nothing is stored yet. fetch reads the stored value and posts a
 * SyncRunnable to the main thread, which parses it with parsePairs, passes it to the callback and
 * then calls clearExtra. Keys, separators and log texts all come from decodeString.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.LogUtils;

import java.util.HashMap;
import java.util.Map;

public final class PreferenceSyncer implements SyncAction {
    @Override
    public final void fetch(Context context, ResultCallback callback) {
        // The value may be null; the posted runnable then does nothing.
        String extraData = AdIds.getPrefs(context).getString(decodeString("").intern(), null);

        ThreadHelper.postToMain(new SyncRunnable(this, extraData, callback, context));
    }

    static Map<String, String> parsePairs(String raw) {
        Map<String, String> map = new HashMap<>();
        // Both splits take regular expressions; a pair lacking the inner separator makes kv[1]
        // throw, so it is logged and skipped.
        String[] pairs = raw.split(decodeString("").intern());
        for (String pair : pairs) {
            try {
                String[] kv = pair.split(decodeString("").intern());
                // A repeated key keeps the value of its last pair.
                map.put(kv[0], kv[1]);
            } catch (Exception e) {
                LogUtils.LogError(decodeString("")
                        .intern(), decodeString("")
                        .intern() + pair, e);
            }
        }
        return map;
    }

    /**
     * Stores the intent's extra string in preferences unless a value is already stored.
     */
    public static void storeExtra(Context context, Intent intent) {
        boolean hasIntent = intent != null;
        try {
            switch (hasIntent ? 1 : 0) {
                case 1:
                    boolean hasExtra;
                    hasExtra = AdIds.getPrefs(context).getString(decodeString("").intern(), null) != null;
                    // The first stored value wins; only clearExtra removes it.
                    if (!hasExtra) {
                        String extraData = intent.getStringExtra(decodeString("").intern());
                        if (extraData != null) {
                            AdIds.getPrefs(context).edit().putString(decodeString("")
                                    .intern(), extraData).apply();
                        }
                        return;
                    }
                    return;
                default:

            }
        } catch (Throwable e) {
            // Any Throwable here is logged, the second time with its stack trace, and not
            // rethrown.
            LogUtils.LogError(decodeString("")
                    .intern(),
                    decodeString("")
                            .intern());
            LogUtils.LogError(decodeString("")
                    .intern(), decodeString("").intern(), e);
        }
    }

    static void clearExtra(Context context) {
        AdIds.getPrefs(context).edit().putString(decodeString("").intern(), null)
                .apply();
    }

    private static long xorKey = 4989143565628077596L;

    // The first char is the per-string key; the rest are XOR-ed with it and a fixed key.
    static String decodeString(String encryptedString) {
        char[] chars = encryptedString != null ? encryptedString.toCharArray() : (char[]) null;
        char secretKey = chars[0];

        char[] decodedChars = new char[chars.length - 1];
        int i = 1;
        while (i < chars.length) {
            // The long result is cast to char, so only the low 16 bits of xorKey matter; n input
            // chars yield n-1 output chars.
            decodedChars[i - 1] = (char) (chars[i] ^ (i * secretKey) ^ xorKey);
            i++;
        }

        return new String(decodedChars);
    }
}
