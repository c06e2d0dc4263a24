package com.dralatec.traceback.integrations.facebook;

public final class BitPermutation {

    public static char[] permute(long seed, char[] plain) {

        // Chars whose seed bit is set fill the first four slots while there is room,
        // all others follow from index 4 on.

        char[] out = new char[plain.length];
        int keyIdx = 0;
        int cryptIdx = 4;

        for (int i = 0; i < plain.length; ++i) {
            if (((seed >>> i) & 0x1) == 0x1 && keyIdx < 4 || cryptIdx >= out.length) {
                out[keyIdx++] = plain[i];
            } else {
                out[cryptIdx++] = plain[i];
            }
        }

        return out;
    }

}
