/*
 * Describes the AdColony SDK as an SdkProvider. getSdkName builds the name with the local
 * character decoder and picks one of two argument sets by the parity of a counter. getSdkClass
 * returns the SDK class. Both methods and the decoder update the two static counters, each kept
 * below 128.
 */
package com.dralatec.traceback.attribution;

import com.adcolony.sdk.AdColony;

public final class AdColonyDescriptor implements SdkProvider {
        @Override
        public final String getSdkName() {
            int expressionValue;
            expressionValue = counterB + 109;
            counterA = expressionValue % 128;
            // With counterB at its initial 1 the sum is 110, which is even, so the default branch
            // runs; an odd sum selects case 0.
            switch (expressionValue % 2 != 0 ? 0 : 1) {
                case 0:
                    return decodeString(63, "", false, 4047, 6).intern();
                default:
                    return decodeString(6, "", false, 233, 25).intern();
            }
        }


    @Override
    public final Class getSdkClass() {
            int ii = counterA + 87;
            counterB = ii % 128;
            ii = counterA + 77;
            counterB = ii % 128;
            // The class literal links against the AdColony SDK, so that library must be present
            // when this runs.
            return AdColony.class;
        }

    // Shifts each char by the offsets, rotates left by n and optionally reverses.
    private static String decodeString(int n, String rawString, boolean reverse, int offsetA, int length) {
        char[] result;
        if (rawString != null) {
            result = rawString.toCharArray();
            int index = counterB + 49;
            counterA = index % 128;
        } else {
            result = (char[]) null;
        }

        char[] decoded = new char[length];
        int cursor = counterA + 69;
        counterB = cursor % 128;
        for (int j = 0; j < length; j++) {
            // The net shift is offsetA minus offset: with offsetA 233 and offset 136, 'A' (65)
            // becomes 162.
            int value = result[j] + offsetA;
            decoded[j] = (char) value;

            decoded[j] -= offset;
        }
        switch (n <= 0 ? 1 : 0) {
            case 1:
                break;
            default:
                char[] swapTemp = new char[decoded.length];
                System.arraycopy(decoded, 0, swapTemp, 0, decoded.length);
                // Rotates left by n: for length 5 and n 2, "abcde" becomes "cdeab"; n must not
                // exceed the length.
                System.arraycopy(swapTemp, 0, decoded, swapTemp.length - n, n);
                System.arraycopy(swapTemp, n, decoded, 0, swapTemp.length - n);
                int idx = counterB + 101;
                counterA = idx % 128;
        }

        // Reversal runs after rotation, so it applies to the rotated chars.
        switch (reverse ? 99 : 95) {
            case 99:
                char[] reversed = new char[length];
                int i = 0;
                while (i < length) {
                    reversed[i] = decoded[length - i - 1];
                    i++;
                }
                decoded = reversed;
        }

        return new String(decoded);
    }

    private static int counterA = 0;
    private static int counterB = 1;
    private static int offset = 136;
}
