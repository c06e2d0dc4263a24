package com.dralatec.traceback.attribution;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class ConfigMapListener implements ExpiringCache.ResultCallback {

    private static char gridWidth = '\u0004';
    private static char[] alphabet = {};

    private AdTracker tracker;

    ConfigMapListener(final AdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onLoaded(final Map<String, JSONObject> cached) {
        final Iterator<JSONObject> iterator = cached.values().iterator();
        while (iterator.hasNext()) {
            final JSONObject json = iterator.next();
            tracker.postEvent(decodeText(13, "", (byte) 0x5c).intern(), json);
        }
    }

    // Decodes character pairs through a square letter grid; equal pairs and an odd last character are only shifted.
    private static String decodeText(int length, final String encoded, final byte adjust) {
        final char[] source = encoded == null ? null : encoded.toCharArray();
        final char[] letters = alphabet;
        final char limit = gridWidth;

        final char[] result = new char[length];

        if ((length % 2) != 0) {
            length--;
            result[length] = (char) (source[length] - adjust);
        }

        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                final char first = source[i];
                final char second = source[i + 1];

                if (first == second) {
                    result[i] = (char) (first - adjust);
                    result[i + 1] = (char) (second - adjust);
                } else {
                    int r1 = IntMath.divide(first, limit),
                        s1 = IntMath.remainder(first, limit);
                    int r2 = IntMath.divide(second, limit),
                        s2 = IntMath.remainder(second, limit);

                    if (s1 == s2) {
                        r1 = IntMath.wrapDecrement(r1, limit);
                        r2 = IntMath.wrapDecrement(r2, limit);
                        result[i]
                                = letters[IntMath.multiplyAdd(r1, s1, limit)];
                        result[i + 1]
                                = letters[IntMath.multiplyAdd(r2, s2, limit)];
                    } else if (r1 == r2) {
                        s1 = IntMath.wrapDecrement(s1, limit);
                        s2 = IntMath.wrapDecrement(s2, limit);
                        result[i]
                                = letters[IntMath.multiplyAdd(r1, s1, limit)];
                        result[i + 1]
                                = letters[IntMath.multiplyAdd(r2, s2, limit)];
                    } else {
                        result[i]
                                = letters[IntMath.multiplyAdd(r1, s2, limit)];
                        result[i + 1]
                                = letters[IntMath.multiplyAdd(r2, s1, limit)];
                    }
                }
            }
        }

        return new String(result);
    }

}
