/*
 * Supplies a display name and the FuseSDK class through SdkProvider. The name comes from
 * decodeShifted, which adds a shift to each input char and subtracts shiftOffset, then rotates the
 * result left by offset and, when asked, reverses it. The steps run in that order, so a reversed
 * result is the reverse of the rotated text. The static counters lastStep and stepCounter are
 * shared by all three methods and decide which branches run.
 */
package com.dralatec.traceback.attribution;

import com.upsight.mediation.FuseSDK;

/**
 * Sdk provider for FuseSDK.
 */
public final class FuseSdkProvider implements SdkProvider {

    @Override
    public final String getSdkName() {
        // With stepCounter at its initial 1, step is 4, which is even, so the call with reverse
        // false runs.
        final int step = stepCounter + 3;
        lastStep = step % 128;
        if (step % 2 != 0) {
            return decodeShifted(
                    56, "", true, 31458, 43).intern();
        }
        return decodeShifted(
                24, "", false, 275, 0x1d).intern();
    }

    @Override
    public final Class  getSdkClass() {
        int step = lastStep + 61;
        stepCounter = step % 128;
        if (step % 2 == 0) {
        }

        final Class value = FuseSDK.class;
        step = stepCounter + 37;
        lastStep = step % 128;
        if (step % 2 == 0) {
        }
        return value;
    }

    private static int lastStep = 0;
    private static int stepCounter = 1;

    /**
     * This value is subtracted from every char after its shift, so the net change is shift minus
     * 179; with shift 275 it is 96.
     */
    private static int     shiftOffset  = 179;

    private static String decodeShifted(final int offset,
                                        final String value,
                                        final boolean reverse,
                                        final int shift,
                                        final int len) {
        int step = stepCounter + 17;
        lastStep = step % 128;
        if (step % 2 == 0) {
        }

        char[] chars;
        if (value == null) {
            chars = null;
        } else {
            chars = value.toCharArray();
        }

        // value must hold at least len chars, because the loop reads chars[0] through
        // chars[len-1].
        char[] copy = new char[len];
        step = stepCounter + 105;
        lastStep = step % 128;
        for (int i = 0; i < len; i++) {
            // The sum is cut to 16 bits by the char cast, so large shifts wrap around.
            copy[i] = (char) (chars[i] + shift);
            copy[i] -= shiftOffset;
        }

        // Rotates left by offset, which must not exceed len: with len 5 and offset 2, "abcde"
        // becomes "cdeab", because tmp[2..4] moves to the front and tmp[0..1] to the end.
        if (offset > 0) {
            final char[] tmp = new char[len];
            System.arraycopy(copy, 0, tmp, 0, len);
            System.arraycopy(tmp, 0, copy, len - offset, offset);
            System.arraycopy(tmp, offset, copy, 0, len - offset);
        }

        if (reverse) {
            step = lastStep + 89;
            stepCounter = step % 128;
            final int i = step % 2 == 0 ? 1 : 0;
            final char[] reversed = new char[len];
            // Each reversed[j] takes copy[len-1-j], so the last char comes first.
            for (int j = i; j < len; j++) {
                reversed[j] = copy[len - j - 1];
            }

            copy = reversed;
        }

        return new String(copy);
    }
}
