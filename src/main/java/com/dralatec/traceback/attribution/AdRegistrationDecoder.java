/*
 * Supplies the AmazonAds SdkProvider: getSdkClass returns the AdRegistration class, and getSdkName
 * builds the name at call time through the private decode. Decode reads its input two characters
 * at a time and maps each pair through the alphabet table, treating it as a grid whose width is
 * separatorChar.
 */
package com.dralatec.traceback.attribution;

import com.amazon.device.ads.AdRegistration;

/**
 * A {@link SdkProvider} for the AmazonAds SDK.
 */
public final class AdRegistrationDecoder implements SdkProvider {
    @Override public String getSdkName() {
        // The decoded string is interned, so calls return the canonical String instance for those
        // contents.
        return decode(36, "", (byte) 105).intern();
    }

    @Override public Class getSdkClass() {
        return AdRegistration.class;
    }

    private static char[] alphabet = {};
    /**
     * Grid width that decode passes to IntMath, both to split a character into quotient and
     * remainder and to turn a coordinate pair back into a table index.
     */
    private static char separatorChar = 5;

    // Decodes the input two letters at a time using a square grid of alphabet letters.
    private static String decode(int length, String secrets, byte shift) {
        char[] data = secrets != null ? secrets.toCharArray() : null;
        char[] table = alphabet;
        char sep = separatorChar;
        char[] res = new char[length];
        // For an odd length such as 5, res[4] becomes data[4] minus shift, and the pair loop then
        // covers only indexes 0 to 3.
        if (length % 2 != 0) {
            // simply shift last letter (odd)
            length--;
            res[length] = (char) (data[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                // convert one 2-letter block (even) into another block of 2 letters
                char low = data[i];
                char high = data[i + 1];
                // Two equal characters skip the grid and are only moved down by shift.
                if (low == high) {
                    res[i] = (char) (low - shift);
                    res[i + 1] = (char) (high - shift);
                } else {
                    int lLow = IntMath.divide(low, sep);
                    int rLow = IntMath.remainder(low, sep);
                    int lHigh = IntMath.divide(high, sep);
                    int rHigh = IntMath.remainder(high, sep);
                    // When both characters have the same remainder, both quotients are stepped by
                    // wrapDecrement and the remainders are kept.
                    if (rLow == rHigh) {
                        int rLowAlt = IntMath.wrapDecrement(lLow, sep);
                        int rHighAlt = IntMath.wrapDecrement(lHigh, sep);
                        res[i] = table[IntMath.multiplyAdd(rLowAlt, rLow, sep)];
                        res[i + 1] = table[IntMath.multiplyAdd(rHighAlt, rHigh, sep)];
                    } else if (lLow == lHigh) {
                        int rLowAlt = IntMath.wrapDecrement(rLow, sep);
                        int rHighAlt = IntMath.wrapDecrement(rHigh, sep);
                        res[i] = table[IntMath.multiplyAdd(lLow, rLowAlt, sep)];
                        res[i + 1] = table[IntMath.multiplyAdd(lHigh, rHighAlt, sep)];
                    } else {
                        res[i] = table[IntMath.multiplyAdd(lLow, rHigh, sep)];
                        res[i + 1] = table[IntMath.multiplyAdd(lHigh, rLow, sep)];
                    }
                }
            }
        }
        return new String(res);
    }
}
