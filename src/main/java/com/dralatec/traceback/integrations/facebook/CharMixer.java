/*
 * Updates one data char and one key char in place, using the remainder and quotient of
 * multiply-adds by 0xffff.
 */
package com.dralatec.traceback.integrations.facebook;

public final class CharMixer {

    public static void mixStep(char[] data, char[] key, int i) {
        char r;

        r = (char)((data[i % 4] * 32718 + key[(i + 2) % 4]) % 0xffff);
        key[(i + 3) % 4] = (char)((data[(i + 3) % 4] * 32718 + key[(i + 2) % 4]) / 0xffff);
        data[(i + 3) % 4] = r;
    }

}
