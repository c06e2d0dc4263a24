/*
 * Supplies a display name and the HeyzapAds class through SdkProvider. The name comes from
 * decodeMixed, which keeps two four-char state blocks taken from its value and key arguments. For
 * each char of position, it calls BlockScrambler.mix on those blocks with the index and then XORs
 * the position char with one state char and the static keys. The static counters stepCounter and
 * lastStep are shared by both public methods and update on every call.
 */
package com.dralatec.traceback.attribution;

import com.heyzap.sdk.ads.HeyzapAds;

public final class HeyzapSdkProvider implements SdkProvider {

    @Override
    public final String getSdkName() {
        // With stepCounter at its initial 1, step is 84, so the first check takes its empty even
        // branch.
        int step = stepCounter + 83;
        lastStep = step % 128;
        if (step % 2 == 0) {
        }

        final String value = decodeMixed(
                0, "", "\0\0\0\0", "", '\u6371').intern();
        step = lastStep + 37;
        stepCounter = step % 128;
        if (step % 2 == 0) {
            // always throws NullPointerException
            final int trap = ((Object[]) null).length;
        }
        return value;
    }

    @Override
    public final Class  getSdkClass() {
        int step = stepCounter + 55;
        lastStep = step % 128;
        final Class value;
        if (step % 2 != 0) {
            value = HeyzapAds.class;
            // always throws ArithmeticException
            final int trap = 85 / 0;
        } else {
            value = HeyzapAds.class;
        }

        step = stepCounter + 27;
        lastStep = step % 128;
        if (step % 2 != 0) {
            // always throws ArithmeticException
            final int trap = 21 / 0;
        }
        return value;
    }

    private static int stepCounter = 1;
    private static int lastStep = 0;

    private static int  zeroKey = 0;
    private static long longKey = 0;
    /**
     * Applied by XOR to every output char, along with longKey and zeroKey.
     */
    private static char charKey = '\ubc5a';

    /**
     * The result has exactly as many chars as position. value needs at least one char and key at
     * least three, because hashCopy[0] and keyCopy[2] are changed before the loop.
     */
    private static String decodeMixed(final int offset,
                                      final String position,
                                      final String key,
                                      final String value,
                                      final char extra) {
        int step;
        final char[] valueChars;
        if (value == null) {
            valueChars = null;
        } else {
            step = stepCounter + 115;
            lastStep = step % 128;
            if (step % 2 != 0) {
            }
            valueChars = value.toCharArray();
        }

        final char[] keyChars;
        if (key == null) {
            keyChars = null;
        } else {
            keyChars = key.toCharArray();
        }

        final char[] posChars;
        if (position == null) {
            posChars = null;
        } else {
            posChars = position.toCharArray();
        }

        // The state is changed only on these clones, so valueChars and keyChars keep their first
        // contents.
        final char[] hashCopy = valueChars.clone();
        final char[] keyCopy = keyChars.clone();
        hashCopy[0] ^= extra;
        keyCopy[2] += offset;

        final int len = posChars.length;
        final char[] out = new char[len];
        step = lastStep + 57;
        stepCounter = step % 128;
        if (step % 2 == 0) {
        }
        for (int i = 0; i < len; i++) {
            step = lastStep + 117;
            stepCounter = step % 128;
            if (step % 2 == 0) {
            }
            // mix gets the running state and the index before each output char, so each char
            // depends on all the mix calls made before it.
            BlockScrambler.mix(hashCopy, keyCopy, i);
            // The index (i+3)%4 cycles 3, 0, 1, 2, so hashCopy needs four chars once position is
            // non-empty. The long XOR result keeps only its low 16 bits.
            out[i] = (char) (posChars[i] ^ hashCopy[(i + 3) % 4] ^ longKey ^ zeroKey ^ charKey);

            step = lastStep + 1;
            stepCounter = step % 128;
            if (step % 2 == 0) {
            }
        }

        return new String(out);
    }
}
