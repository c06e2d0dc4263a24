/*
 * Encrypts or decrypts one 64-bit Blowfish block, held as four 16-bit chars, in place. It uses an
 * 18-entry key schedule from the caller and S-boxes from BlowfishTables.instance. cryptBlock packs
 * the chars into two halves, runs 16 rounds through feistelRound, whitens with the last two keys
 * and writes the swapped halves back.
 */
package com.dralatec.traceback.integrations.chartboost;

public final class BlowfishCharCipher {

    public static int[] cryptBlock(char[] chars, int[] keys, boolean encrypt) {
        // Blowfish Cipher
        int left = (((chars[0]) << 16) + chars[1]);
        int right = (((chars[2]) << 16) + chars[3]);
        if (!encrypt) {
            // Reversed keys feed the rounds in the opposite order; the same array is reversed back
            // before returning.
            reverseArray(keys);
        }

        int e;
        for (int idx = 0; idx < 16; ++idx) {
            e = (left ^ keys[idx]);
            //Feistel
            left = feistelRound(e) ^ right;
            right = e;
        }

        // Output whitening; the halves are stored swapped below
        left = (left ^ keys[16]);
        right = (right ^ keys[17]);

        int[] retVal = { right, left };
        chars[0] = (char) (right >>> 16);
        chars[1] = (char) right;
        chars[2] = (char) (left >>> 16);
        chars[3] = (char) left;
        if (!encrypt) {
            reverseArray(keys);
        }
        return retVal;
    }


    private static void reverseArray(int[] array) {
        for (int i = 0; i < array.length / 2; ++i) {
            int tmp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = tmp;
        }
    }

    private static int feistelRound(int i) {
        BlowfishTables blowfishTables = BlowfishTables.instance;
        return ((int)((((blowfishTables.sBoxes[0][i >>> 24] + blowfishTables.sBoxes[1][((i >>> 16) & 0xff)]) ^ blowfishTables.sBoxes[2][((i >>> 8) & 0xff)]) + blowfishTables.sBoxes[3][(i & 0xff)])));
    }
}
