/*
 * Runs the same Blowfish block step as BlowfishCharCipher, but on two int halves. The caller
 * chooses the round count and supplies the S-boxes, and the result is written into ret[0] and
 * ret[1].
 */
package com.dralatec.traceback.integrations.chartboost;

public final class BlowfishCore {

    @SuppressWarnings("SuspiciousNameCombination")
    public static void processBlock(int left, int right, boolean encrypt, int rounds, int[] keys, int[][] sBoxes, int[] ret) {
        if (!encrypt) {
            reverseArray(keys);
        }
        for (int idx = 0; idx < rounds; ++idx) {
            int e = left ^ keys[idx];
            // Feistel
            left = (int)((((sBoxes[0][e >>> 24] + sBoxes[1][((e >>> 16) & 0xff)]) ^ sBoxes[2][((e >>> 8) & 0xff)]) + sBoxes[3][(e & 0xff)]) ^ right);
            right = e;
        }
        // Output whitening; the halves are stored swapped below
        left = (left ^ keys[keys.length - 2]);
        right = (right ^ keys[keys.length - 1]);
        if (!encrypt) {
            reverseArray(keys);
        }
        ret[0] = right;
        ret[1] = left;
    }

    private static void reverseArray(int[] array) {
        for (int i = 0; i < array.length / 2; ++i) {
            int tmp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = tmp;
        }
    }
}
