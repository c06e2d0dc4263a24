/*
 * Inverts, in place, 16 rounds of a shift-and-xor mix on two 16-bit values under four key chars.
 */
package com.dralatec.traceback.integrations.facebook;

public final class CharBlockCipher {

    public static void decryptRounds(char[] data, char key1, char key2, char key3, char key4) {
        // Equals 16 × 40503 mod 65536, so sum ends at zero.
        char sum = 0xe370;
        char delta = 40503;

        for (int i = 0; i < 16; ++i) {
            data[1] -= (((data[0] << 4) + key3) ^ (data[0] + sum) ^ ((data[0] >>> 5) + key4));
            data[0] -= (((data[1] << 4) + key1) ^ (data[1] + sum) ^ ((data[1] >>> 5) + key2));
            sum -= delta;
        }
    }

}
