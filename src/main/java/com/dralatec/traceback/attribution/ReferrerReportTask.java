/*
 * Delivers the finished referrer parameters and device id to the caller's ResultCallback, together
 * with a decoded label string. YandexIdLoader.reportParams builds the final map, wraps it in this
 * task and hands it to ThreadHelper.runOnUiThread, so the callback runs whenever that helper
 * executes the task.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

final class ReferrerReportTask extends SafeRunnable {
    private String deviceId;
    private YandexIdLoader owner;
    private Map referrerParams;
    private ResultCallback callback;

    ReferrerReportTask(YandexIdLoader loader, ResultCallback callback, Map referrerParams, String deviceId) {
        this.callback = callback;
        this.referrerParams = referrerParams;
        this.deviceId = deviceId;
        this.owner = loader;
    }

    @Override
    public final void safeRun() {
        int i = counterB + 61;
        counterA = i % 128;
        // The map passed on is the one reportParams built, with the packed referrer entries merged
        // in and the device id added where its key was missing.
        this.callback.onResult(decodeString(null, null, 127, "").intern(), this.referrerParams, this.deviceId);
        int i2 = counterB + 81;
        counterA = i2 % 128;
    }

    /**
     * Rebuilds a string by reading source characters in reverse order, mapping each through
     * decodeChars with limit as offset and then subtracting decodeShift. The source depends on the
     * flags: the ISO-8859-1 bytes of string when useByteDecode is set, otherwise the chars of
     * input when useSimpleDecode is set, and otherwise the letters array.
     */
    private static String decodeString(String input, int[] letters, int limit, String string) {
        try {
            byte[] localBytes = null;
            if (string != null) {
                // ISO-8859-1 gives exactly one byte for each char up to U+00FF, so byte positions
                // line up with character positions.
                localBytes = string.getBytes("ISO-8859-1");
                int i3 = counterA + 105;
                counterB = i3 % 128;
            }
            char[] input3 = input != null ? input.toCharArray() : null;
            char[] characters = decodeChars;
            int decodeMultiplier = decodeShift;
            String decodedString;
            if (useByteDecode) {
                int i4 = counterB + 95;
                counterA = i4 % 128;
                int len = localBytes.length;
                char[] input2 = new char[len];
                int b = i4 % 2 != 0 ? 1 : 0;
                while (b < len) {
                    int i6 = counterA + 37;
                    counterB = i6 % 128;
                    if (i6 % 2 == 0) {
                        input2[b] = (char) (characters[localBytes[len << 0 << b] % limit] << decodeMultiplier);
                        b += 127;
                        continue;
                    }
                    // Reads in reverse: output slot b takes byte len-1-b, so with 3 bytes the
                    // slots 0, 1, 2 read bytes 2, 1, 0.
                    input2[b] = (char) (characters[localBytes[(len - 1) - b] + limit] - decodeMultiplier);
                    b++;
                }
                decodedString = new String(input2);
            } else if (useSimpleDecode) {
                int len = input3.length;
                char[] input2 = new char[len];
                for (int i8 = 0; i8 < len; i8++) {
                    int i2 = counterB + 81;
                    counterA = i2 % 128;
                    input2[i8] = (char) (characters[input3[(len - 1) - i8] - limit] - decodeMultiplier);
                }
                decodedString = new String(input2);
                int i9 = counterA + 59;
                counterB = i9 % 128;
            } else {
                int len = letters.length;
                char[] input2 = new char[len];
                for (int i8 = 0; i8 < len; i8++) {
                    input2[i8] = (char) (characters[letters[(len - 1) - i8] - limit] - decodeMultiplier);
                }
                decodedString = new String(input2);
            }
            return decodedString;
        } catch (Throwable th) {
            // getBytes declares UnsupportedEncodingException; sneakyThrow lets that and any other
            // throwable escape unchanged without a throws clause.
            throw sneakyThrow(th);
        }
    }

    // Rethrows the checked encoding exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates as it is and
        // the method never returns normally.
        throw (T) thrown;
    }

    static boolean useByteDecode = true;
    static boolean useSimpleDecode = true;
    static char[] decodeChars = {'\u0143', '\u014f'};
    static int decodeShift = 226;
    static int counterB = 1;
    static int counterA = 0;
}
