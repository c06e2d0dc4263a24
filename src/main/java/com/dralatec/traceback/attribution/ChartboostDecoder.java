/*
 * Supplies the Chartboost SdkProvider, whose name comes from the private decode. Decode walks its
 * chosen input from the last element to the first and uses each code to index the alphabet table.
 * It then subtracts the static shift from the character it finds. The static flags decide which of
 * the three inputs is read.
 */
package com.dralatec.traceback.attribution;

import com.chartboost.sdk.Chartboost;

import java.nio.charset.StandardCharsets;

/**
 * A {@link SdkProvider} for the Chartboost SDK.
 */
public final class ChartboostDecoder implements SdkProvider {

    @Override public String getSdkName() {
        return decode(null, null, 127, "").intern();
    }

    @Override public Class getSdkClass() {
        return Chartboost.class;
    }

    private static char[] alphabet = {};

    private static int shift = 90;

    /**
     * With useDirect set, decode reads only the shred string and never consults reversed, s or
     * keyElements.
     */
    private static boolean useDirect = true;
    private static boolean reversed = true;

    private static String decode(String s, int[] keyElements, int shiftup, String shred) {
        byte[] key;
        if (shred != null ) {
            key = shred.getBytes(StandardCharsets.ISO_8859_1);
        } else {
            key = null;
        }
        char[] value = s != null ? s.toCharArray() : null;
        char[] lookup = alphabet;
        int shiftDown = shift;

        // Example with a three-byte key: result[0] comes from key[2] and result[2] from key[0].
        // Each byte value plus shiftup indexes lookup, and shiftDown is then subtracted from the
        // character found there.
        if (useDirect) {
            char[] result = new char[key.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char) (lookup[((int) key[result.length - 1 - i] + shiftup)] - shiftDown);
            }
            StringBuilder sb = new StringBuilder(result.length);
            for (char aResult : result) {
                sb.append(aResult);
            }
            return sb.toString();
        }

        // A true reversed picks case 60, which reads the chars of s; otherwise keyElements is
        // read. Both of these paths subtract shiftup from the code rather than adding it.
        switch (reversed ? 60 : 56) {
            case 60:
                char[] ca1 = new char[value.length];
                for (int i = 0; i < ca1.length; i++) {
                    ca1[i] = (char) (lookup[(value[ca1.length - 1 - i] - shiftup)] - shiftDown);
                }
                return new String(ca1);
            default:
                char[] ca2 = new char[keyElements.length];
                for (int i = 0; i < ca2.length; i++) {
                    ca2[i] = (char) (lookup[(keyElements[ca2.length - 1 - i] - shiftup)] - shiftDown);
                }
                return new String(ca2);
        }
    }
}
