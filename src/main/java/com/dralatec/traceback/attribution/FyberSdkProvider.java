/*
 * Supplies a display name and the Fyber class through SdkProvider. decodeChars builds the name by
 * XORing a slice of encodedChars with a key that grows with the char's position and with a fixed
 * extra char. The static counters mixStep and lastStep are read and rewritten by every method and
 * pick which slice and length are used.
 */
package com.dralatec.traceback.attribution;

import com.fyber.Fyber;

/**
 * Sdk provider for Fyber.
 */
public final class FyberSdkProvider implements SdkProvider {

    @Override
    public final String getSdkName() {
        // With mixStep at its initial 0, step is 51, which is odd, so the 15-char slice from
        // offset 0 is decoded.
        int step = mixStep + 51;
        lastStep = step % 128;
        final String value;
        if (step % 2 != 0) {
            value = decodeChars(0, 15, '\u06e5').intern();
        } else {
            value = decodeChars(1, 0x79, '\u06e5').intern();
        }

        step = mixStep + 15;
        lastStep = step % 128;
        if (step % 2 == 0) {
        }
        return value;
    }

    @Override
    public final Class  getSdkClass() {
        int step = lastStep + 61;
        mixStep = step % 128;
        if (step % 2 != 0) {
            // always throws ArithmeticException
            final int trap = 11 / 0;
        }

        step = lastStep + 59;
        mixStep = step % 128;
        if (step % 2 != 0) {
            // always throws NullPointerException
            final int trap = ((Object[]) null).length;
        }
        return Fyber.class;
    }

    private static int mixStep = 0;
    private static int lastStep = 1;

    private static char[] encodedChars = {};
    private static long   xorKey       = 8385989717368235219L;

    /**
     * offset+len must not exceed encodedChars.length, or the loop reads past the array.
     */
    private static String decodeChars(final int offset,
                                      final int len,
                                      final char extra) {
        int step = mixStep + 9;
        lastStep = step % 128;
        final char[] out = new char[len];
        for (int i = 0; i < len; i++) {
            // The long result of i*xorKey is cut to its low 16 bits by the char cast; at i=0 that
            // term is 0, so only extra changes the first char.
            out[i] = (char) (encodedChars[offset + i] ^ ((long) i * xorKey) ^ extra);
        }

        step = lastStep + 37;
        mixStep = step % 128;
        if (step % 2 == 0) {
        }

        return new String(out);
    }
}
