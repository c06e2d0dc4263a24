/*
 * Supplies a display name and the InMobiSdk class through SdkProvider. decodeSkipFirst takes the
 * first char of its input as a key and XORs every later char with that key times its position and
 * with longKey. The static counters lastStep and stepCounter are rewritten on each call, so the
 * parity checks depend on earlier calls.
 */
package com.dralatec.traceback.attribution;

import com.inmobi.sdk.InMobiSdk;

/**
 * Sdk provider for InMobi.
 */
public final class InMobiSdkProvider implements SdkProvider {

    @Override
    public final String getSdkName() {
        // From the initial lastStep of 0, step is 119, which is odd, and stepCounter becomes 119.
        int step = lastStep + 119;
        stepCounter = step % 128;
        if (step % 2 == 0) {
        }

        final String value = decodeSkipFirst("").intern();
        step = lastStep + 73;
        stepCounter = step % 128;
        if (step % 2 == 0) {
            // always throws ArithmeticException
            final int trap = 40 / 0;
        }
        return value;
    }

    @Override
    public final Class  getSdkClass() {
        int step = lastStep + 25;
        stepCounter = step % 128;
        if (step % 2 == 0) {
        }

        final Class value = InMobiSdk.class;
        step = lastStep + 113;
        stepCounter = step % 128;
        if (step % 2 == 0) {
            // always throws NullPointerException
            ((Object) null).hashCode();
        }
        return value;
    }

    private static int lastStep = 0;
    private static int stepCounter = 1;

    /**
     * Only the low 16 bits of this key affect each char, because of the char cast.
     */
    private static long longKey = -5735076296483203414L;

    /**
     * The result is one char shorter than value; for example, five input chars give four. value
     * must hold at least one char, because chars[0] is read before the loop.
     */
    private static String decodeSkipFirst(final String value) {
        int step = stepCounter + 15;
        lastStep = step % 128;
        if (step % 2 != 0) {
        }

        final char[] chars;
        if (value == null) {
            chars = null;
        } else {
            chars = value.toCharArray();
        }

        final char key = chars[0];
        final char[] out = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            // lastStep does not change inside the loop, so this parity is the same on every pass.
            step = lastStep + 47;
            stepCounter = step % 128;
            if (step % 2 == 0) {
            }
            out[i - 1] = (char) (chars[i] ^ ((long) i * key) ^ longKey);
        }

        step = lastStep + 77;
        stepCounter = step % 128;
        if (step % 2 == 0) {
        }

        return new String(out);
    }
}
