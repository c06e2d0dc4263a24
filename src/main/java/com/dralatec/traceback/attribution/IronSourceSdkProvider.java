/*
 * Supplies a display name and the IronSource class through SdkProvider. decodeXorStep uses the
 * first input char as a key and XORs each later char with that key times its position and with
 * longKey. The static counters stepCounter and lastStep are shared by all three methods. Their
 * starting values, 0 and 1, are the reverse of several other providers', so branch parity starts
 * the other way round.
 */
package com.dralatec.traceback.attribution;

import com.ironsource.mediationsdk.IronSource;

/**
 * Sdk provider for IronSource.
 */
public final class IronSourceSdkProvider implements SdkProvider {

    @Override
    public final String getSdkName() {
        // From the initial lastStep of 1, step is 62, which is even, so the else branch supplies
        // the name.
        int step = lastStep + 61;
        stepCounter = step % 128;
        final String value;
        if (step % 2 != 0) {
            value = decodeXorStep("").intern();
            // always throws ArithmeticException
            final int trap = 63 / 0;
        } else {
            value = decodeXorStep("").intern();
        }

        return value;
    }

    @Override
    public final Class  getSdkClass() {
        int step = lastStep + 69;
        stepCounter = step % 128;
        if (step % 2 != 0) {
        }

        step = stepCounter + 19;
        lastStep = step % 128;
        if (step % 2 == 0) {
            // always throws ArithmeticException
            final int trap = 86 / 0;
        }
        return IronSource.class;
    }

    private static int stepCounter = 0;
    private static int lastStep = 1;

    private static long longKey = -6860083573385856181L;

    private static String decodeXorStep(final String value) {
        // From the initial stepCounter of 0, step is 1, which is odd, so the else-if chain
        // converts value.
        int step = stepCounter + 1;
        lastStep = step % 128;
        final char[] chars;
        if (step % 2 == 0) {
            // always throws NullPointerException
            final int trap = ((Object[]) null).length;
            if (value == null) {
                chars = null;
            } else {
                chars = value.toCharArray();
            }
        } else if (value == null) {
            chars = null;
        } else {
            chars = value.toCharArray();
        }

        final char key = chars[0];
        final char[] out = new char[chars.length - 1];
        int i = 1;
        // The branch is chosen from lastStep+23, and lastStep stays fixed inside the loop, so
        // every pass takes the same branch.
        while (i < chars.length) {
            step = lastStep + 23;
            stepCounter = step % 128;
            if (step % 2 != 0) {
                out[i / 0] = (char) ((chars[i] ^ i % key) - longKey);
                i += 63;
            } else {
                // The result is one char shorter than the input, and only the low 16 bits of the
                // long XOR are kept.
                out[i - 1] = (char) (chars[i] ^ ((long) i * key) ^ longKey);
                i++;
            }
        }

        return new String(out);
    }
}
