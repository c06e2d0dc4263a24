/*
 * Supplies a display name and the HyprMXProperties class through SdkProvider. decodeWords builds
 * the name by unpacking pairs of ints into four-char blocks, passing each block through
 * BlowfishCharCipher.cryptBlock with a fresh copy of encodedInts, and keeping the first len chars.
 * The static counters stepCounter and lastStep link the calls, since each method starts from the
 * value the previous one left.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.BlowfishCharCipher;
import com.hyprmx.android.sdk.utility.HyprMXProperties;

public final class HyprMxSdkProvider implements SdkProvider {

    @Override
    public final String getSdkName() {
        // With stepCounter at its initial 1, step is 26, which is even, so the length-47 call
        // runs.
        int step = stepCounter + 25;
        lastStep = step % 128;
        final String value;
        if (step % 2 != 0) {
            value = decodeWords(new int[]{}, 114).intern();
        } else {
            value = decodeWords(new int[]{}, 47).intern();
        }
        step = lastStep + 75;
        stepCounter = step % 128;
        if (step % 2 == 0) {
        }
        return value;
    }

    @Override
    public final Class  getSdkClass() {
        // Starts from lastStep as left by any earlier call; from the initial 0, step is 3, which
        // is odd.
        int step = lastStep + 3;
        stepCounter = step % 128;
        final Class value;
        if (step % 2 != 0) {
            value = HyprMXProperties.class;
        } else {
            value = HyprMXProperties.class;
            // always throws ArithmeticException
            final int trap = 18 / 0;
        }
        return value;
    }

    private static int lastStep = 0;
    private static int stepCounter = 1;

    private static int[] encodedInts = {};

    /**
     * out always holds twice as many chars as data has ints; for example, four ints give eight
     * chars. data.length must be even, because each pass reads data[i] and data[i+1].
     */
    private static String decodeWords(final int[] data, final int len) {
        int step = stepCounter + 27;
        lastStep = step % 128;
        if (step % 2 != 0) {
        }
        final char[] scratch = new char[4];
        final char[] out = new char[data.length << 1];
        final int[] key = encodedInts.clone();

        // Block k of the input fills out[4k] through out[4k+3], since i advances by 2 and the
        // write index is i<<1.
        for (int i = 0; i < data.length; i += 2) {
            step = stepCounter + 53;
            lastStep = step % 128;
            if (step % 2 != 0) {
            }
            scratch[0] = (char) (data[i] >> 16);
            scratch[1] = (char) data[i];
            scratch[2] = (char) (data[i + 1] >> 16);
            scratch[3] = (char) data[i + 1];

            BlowfishCharCipher.cryptBlock(scratch, key, false);

            out[i << 1] = scratch[0];
            out[(i << 1) + 1] = scratch[1];
            out[(i << 1) + 2] = scratch[2];
            out[(i << 1) + 3] = scratch[3];
        }

        // len may be at most 2*data.length.
        return new String(out, 0, len);
    }
}
