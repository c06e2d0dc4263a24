/*
 * Decrypts a two-char block in place with a TEA-style Feistel scheme on 16-bit chars over 16
 * rounds.
 */
package com.dralatec.traceback.attribution;

public final class TeaCipher {
    public static void decrypt(char[] data, char k0, char k1, char k2, char k3) {
        // This equals 16 × 40503 mod 65536, the sum after sixteen rounds.
        char sum = '\ue370';
        char delta = 40503;

        for(byte round = 0; round < 16; ++round) {
            // Because + binds tighter than ^, each mix term is (sum+v) ^ ((v<<4)+k) ^ ((v>>>5)+k).
            data[1] = (char)(data[1] - ((sum + data[0] ^ (data[0] << 4) + k2 ^ (data[0] >>> 5) + k3)));
            data[0] = (char)(data[0] - ((sum + data[1] ^ (data[1] << 4) + k0 ^ (data[1] >>> 5) + k1)));
            sum -= delta;
        }

    }
}
