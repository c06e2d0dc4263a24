/*
 * Supplies a display name and the com.facebook.ads AdSettings class through SdkProvider. The name
 * is built at call time by decodeInts, which unpacks each int into two chars, runs each four-char
 * block through BlowfishCharCipher.cryptBlock with a copy of encodedInts as key, and keeps the
 * first len chars. Both public methods read and rewrite the static counters lastStep and
 * stepCounter, so which branch runs depends on the calls made before.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.BlowfishCharCipher;
import com.facebook.ads.AdSettings;

/**
 * Sdk provider for AdSettings.
 */
public final class AdSettingsProvider implements SdkProvider {

    @Override
    public final String getSdkName() {
        // With stepCounter at its initial 1, step is 112, which is even, so the length-27 call
        // runs and lastStep becomes 112.
        final int step = stepCounter + 111;
        lastStep = step % 128;
        if (step % 2 != 0) {
            return decodeInts(new int[]{}, 41).intern();
        }
        return decodeInts(new int[]{}, 27).intern();
    }

    @Override
    public final Class  getSdkClass() {
        final int step = stepCounter + 49;
        lastStep = step % 128;
        if (step % 2 != 0) {
            // always throws NullPointerException
            final int trap = ((Object[]) null).length;
        }
        return AdSettings.class;
    }

    private static int lastStep = 0;
    private static int stepCounter = 1;

    /**
     * Each decode clones this array into a local key, so the static array is not handed to
     * cryptBlock itself.
     */
    private static int[] encodedInts = {};

    private static String decodeInts(final int[] data, final int len) {
        int step = stepCounter + 3;
        lastStep = step % 128;
        final char[] scratch;
        final char[] out;
        if (step % 2 != 0) {
            scratch = new char[3];
            out = new char[data.length];
        } else {
            scratch = new char[4];
            out = new char[data.length << 1];
        }
        final int[] key = encodedInts.clone();

        for (int i = 0; i < data.length; i += 2) {
            step = stepCounter + 59;
            lastStep = step % 128;
            if (step % 2 != 0) {
            }
            // An int carries two chars, high half first; for example 0x00410042 yields 0x41 then
            // 0x42.
            scratch[0] = (char) (data[i] >> 16);
            scratch[1] = (char) data[i];
            scratch[2] = (char) (data[i + 1] >> 16);
            scratch[3] = (char) data[i + 1];

            // The four chars are read back from scratch afterwards, so the block is transformed
            // where it lies.
            BlowfishCharCipher.cryptBlock(scratch, key, false);

            out[i << 1] = scratch[0];
            out[(i << 1) + 1] = scratch[1];
            out[(i << 1) + 2] = scratch[2];
            out[(i << 1) + 3] = scratch[3];

            step = lastStep + 19;
            stepCounter = step % 128;
            if (step % 2 == 0) {
            }
        }

        // len must not exceed out.length, or the String constructor throws.
        return new String(out, 0, len);
    }
}
