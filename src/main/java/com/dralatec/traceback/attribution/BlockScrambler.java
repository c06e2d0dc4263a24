package com.dralatec.traceback.attribution;

public final class BlockScrambler {
    public static void mix(final char[] head, final char[] target, final int pass) {
        final char first = (char) ((head[pass % 4] * 0x7fcE + target[(pass + 2) % 4]) % 0xffff);
        target[(pass + 3) % 4] = (char)
                ((head[(pass + 3) % 4] * 0x7fcE + target[(pass + 2) % 4]) / 0xffff);
        head[(pass + 3) % 4] = first;
    }
}
