/*
 * Runs the same Feistel block transform with a caller-chosen round count, subkeys and S-boxes, and
 * writes the two result halves, swapped, into output[0] and output[1].
 */
package com.dralatec.traceback.integrations.facebook;

public final class BlowfishRounds {

    public static void cryptBlock(int v0, int v1, boolean encrypt, int rounds, int[] key, int[][] sboxes, int[] output) {

        if (!encrypt)
            reverseArray(key);

        for (int i = 0; i < rounds; ++i) {
            int x = key[i] ^ v0;
            int y = ((sboxes[0][(x >>> 24)] + sboxes[1][((x >>> 16) & 0xff)]) ^ sboxes[2][((x >>> 8) & 0xff)]) + sboxes[3][(x & 0xff)];
            v0 = y ^ v1;
            v1 = x;
        }

        // With 18 subkeys and 16 rounds, the reversal for decryption makes the rounds use entries
        // 17 down to 2 and these lines use entries 1 and 0.
        v0 = v0 ^ key[key.length - 2];
        v1 = v1 ^ key[key.length - 1];
        int[] encrypted = {v1, v0};

        if (!encrypt)
            reverseArray(key);

        output[0] = encrypted[0];
        output[1] = encrypted[1];
    }

    private static void reverseArray(int[] array) {
        for(int i = 0; i < array.length / 2; ++i) {
            int tmp = array[i];
            array[i] = array[array.length - 1 - i];
            array[array.length - 1 - i] = tmp;
        }
    }

}
