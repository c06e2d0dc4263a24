/*
 * Enciphers or deciphers one 64-bit block, held as four 16-bit chars, with 16 Feistel rounds over
 * four byte-indexed S-boxes from CryptTables.INSTANCE and an 18-entry subkey array, overwriting
 * the block and returning the two halves.
 */
package com.dralatec.traceback.integrations.facebook;

public final class BlowfishBlockCipher {

    public static int[] encipherBlock(char[] block, int[] key, boolean encrypt) {
        // Chars are unsigned, so the first char fills the high 16 bits.
        int v0 = (block[0] << 16) + block[1];
        int v1 = (block[2] << 16) + block[3];

        // Decryption runs the same loop on reversed subkeys, and the later reversal restores the
        // caller's array.
        if (!encrypt)
            reverseArray(key);

        for (int i = 0; i < 16; ++i) {
            int x = key[i] ^ v0;
            int y = roundFunction(x);
            v0 = y ^ v1;
            v1 = x;
        }

        v0 = v0 ^ key[16];
        v1 = v1 ^ key[17];
        int[] encrypted = {v1, v0};

        block[0] = (char)(encrypted[0] >>> 16);
        block[1] = (char)(encrypted[0]);
        block[2] = (char)(encrypted[1] >>> 16);
        block[3] = (char)(encrypted[1]);

        if (!encrypt)
            reverseArray(key);

        return encrypted;
    }

    private static void reverseArray(int[] array) {
        for(int i = 0; i < array.length / 2; ++i) {
            int tmp = array[i];
            array[i] = array[array.length - 1 - i];
            array[array.length - 1 - i] = tmp;
        }
    }

    private static int roundFunction(int i) {
        CryptTables tables = CryptTables.INSTANCE;
        return (tables.sboxes[0][(i >>> 24)] + tables.sboxes[1][((i >>> 16) & 0xff)] ^
                tables.sboxes[2][((i >>> 8) & 0xff)]) + tables.sboxes[3][(i & 0xff)];
    }

}
