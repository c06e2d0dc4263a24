package com.dralatec.traceback.attribution;

public final class BlowfishCipher {
	/**
	 * Runs the Feistel rounds on the block (left, right) with the given subkeys and S-boxes
	 * and writes the two result words to output.
	 *
	 * @param left
	 *         first word of the block
	 * @param right
	 *         second word of the block
	 * @param encrypt
	 *         when false, the subkeys are used in reversed order for this call
	 * @param rounds
	 *         number of rounds
	 * @param key
	 *         subkey array
	 * @param Sbox
	 *         four S-boxes
	 * @param output
	 *         receives the two result words
	 */
	public static void decipher(int left, int right, boolean encrypt, int rounds, int[] key, int[][] Sbox, int[] output) {
		// The subkey array is reversed in place and restored before returning. Another caller
		// sharing the array during this call would see it reversed.
		if (!encrypt) {
			reverse(key);
		}
		int i = 0;
		while (i < rounds) {
			int k = key[i] ^ left;
			// Round function: ((S0[a] + S1[b]) ^ S2[c]) + S3[d] over the four bytes of k. >>>
			// keeps the top-byte index within 0..255.
			left = (Sbox[0][k >>> 24] + Sbox[1][k >>> 16 & 0xFF] ^ Sbox[2][k >>> 8 & 0xFF]) + Sbox[3][k & 0xFF] ^ right;
			i++;
			right = k;
		}
		// The last two subkeys are applied after the rounds, so key needs at least rounds + 2
		// entries.
		int k1 = key[key.length - 2] ^ left;
		int k2 = key[key.length - 1] ^ right;
		if (!encrypt) {
			reverse(key);
		}
		// Writing the words crosswise undoes the swap made by the last round.
		output[0] = k2;
		output[1] = k1;
	}

	private static void reverse(int[] a) {
		for (int i = 0; i < a.length / 2; i++) {
			int temp = a[i];
			a[i] = a[a.length - i - 1];
			a[a.length - i - 1] = temp;
		}
	}
}
