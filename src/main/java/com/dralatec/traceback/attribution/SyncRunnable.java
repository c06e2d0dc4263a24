/*
 * Delivers a stored string on the main thread. safeRun puts the raw value and its parsed pairs
 * into one map, passes it to the callback, then clears the stored value so it is delivered once.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.Map;

final class SyncRunnable extends SafeRunnable {
        private PreferenceSyncer owner;
        private String value;
        private ResultCallback callback;
        private Context context;

        SyncRunnable(PreferenceSyncer owner, String value, ResultCallback callback, Context context) {
            this.owner = owner;
            this.value = value;
            this.callback = callback;
            this.context = context;
        }

        @Override
        public final void safeRun() {
            if (value != null) {
                Map<String, String> params = new HashMap<>();
                params.put(decodeString("")
                        .intern(), value);
                // putAll runs after put, so a parsed key equal to the raw-value key replaces it.
                params.putAll(PreferenceSyncer.parsePairs(value));
                callback.onResult(decodeString("").intern(), params, null);

                // Clearing happens only after onResult returns.
                PreferenceSyncer.clearExtra(context);
            }
        }

    private static long xorKey = -4750730947343060800L;

    // Unshuffles the chars, then XORs the payload with the first four chars and the key.
    private static String decodeString(String encryptedString) {
        char[] chars = encryptedString != null ? encryptedString.toCharArray() : (char[]) null;

        // The bits of xorKey route chars into the first four slots or the payload; each payload
        // char i is then XORed with slot i % 4 and with i-4 times xorKey.
        char[] shuffledChars = CharShuffler.shuffle(xorKey, chars);

        int i = 4;
        while (i < shuffledChars.length) {
            shuffledChars[i] = (char) (shuffledChars[i] ^ shuffledChars[i % 4] ^ ((i - 4) * xorKey));
            i++;
        }

        return new String(shuffledChars, 4, shuffledChars.length - 4);
    }
    }
