/*
 * Reads one string from a private SharedPreferences file and keeps the result in a static cache.
 * The read happens only when a class lookup, done once per process, succeeds. getStoredValue
 * stores the outcome of that lookup in checkedName as one of two decoded markers and compares it
 * with the success marker before it touches preferences. Every name it uses goes through decode,
 * which depends on key and alphabet set by initTables from the static initializer.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsReader {
    private static String cachedValue = null;
    private static String checkedName;

    //region Public API
    public static String getStoredValue(final Context context) {
        // A null result is not cached, so while the preference is absent each call reads
        // preferences again. The class check runs only once because checkedName stays set.
        if (cachedValue == null) {
            if (checkedName == null) {
                // Any Throwable from Class.forName, whether ClassNotFoundException or a linkage
                // error, is treated as the class being absent.
                try {
                    Class.forName(decode(25, "", (byte)38).intern());
                    checkedName = decode(4, "", (byte)63).intern();
                } catch (Throwable ignored) {
                    checkedName = decode(5, "", (byte)51).intern();
                }
            }
            if (checkedName.equals(decode(4, "", (byte)63).intern())) {
                final SharedPreferences prefs = context.getSharedPreferences(decode(8, "", (byte)23).intern(), Context.MODE_PRIVATE);
                cachedValue = prefs.getString(decode(4, "", (byte)31).intern(), null);
            }
        }
        return cachedValue;
    }
    //endregion

    private static String decode(int len, String s, byte b) {
        char[] chars = s != null ? s.toCharArray() : null;
        char[] key = alphabet;
        char shift = SharedPrefsReader.key;
        char[] buffer = new char[len];

        if (len % 2 != 0) {
            len--;
            buffer[len] = (char) (chars[len] - b);
        }

        if (len > 1) {
            for (int i = 0; i < len; i += 2) {
                if (chars[i] == chars[i + 1]) {
                    buffer[i] = (char) (chars[i] - b);
                    buffer[i + 1] = (char) (chars[i + 1] - b);
                } else {
                    int r1 = IntMath.remainder(chars[i], shift);
                    int i1 = IntMath.divide(chars[i], shift);
                    int r2 = IntMath.remainder(chars[i + 1], shift);
                    int i2 = IntMath.divide(chars[i + 1], shift);
                    int v1;
                    int v2;
                    if (i1 == i2) {
                        int d1 = IntMath.wrapDecrement(r1, shift);
                        int d2 = IntMath.wrapDecrement(r2, shift);
                        v1 = IntMath.multiplyAdd(d1, i1, shift);
                        v2 = IntMath.multiplyAdd(d2, i2, shift);
                    } else if (r1 == r2) {
                        int d1 = IntMath.wrapDecrement(i1, shift);
                        int d2 = IntMath.wrapDecrement(i2, shift);
                        v1 = IntMath.multiplyAdd(r1, d1, shift);
                        v2 = IntMath.multiplyAdd(r2, d2, shift);
                    } else {
                        v1 = IntMath.multiplyAdd(r1, i2, shift);
                        v2 = IntMath.multiplyAdd(r2, i1, shift);
                    }
                    buffer[i    ] = key[v1];
                    buffer[i + 1] = key[v2];
                }
            }
        }
        return new String(buffer);
    }

    private static char[] alphabet;
    private static char key;

    /**
     * Neither field has an initializer that could run after the static block and overwrite it, so
     * the values set here hold for every decode call.
     */
    static void initTables() {
        key = 4;
        alphabet = new char[]{};
    }

    static {
        initTables();
    }
}
