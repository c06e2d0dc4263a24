/*
 * Gives an SDK name and class through SdkProvider, producing the name by XOR-ing each input char
 * with a keystream that BlockScrambler advances in the salt and key arrays.
 */
package com.dralatec.traceback.attribution;

import io.presage.Presage;

public final class PresageKey implements SdkProvider {

    @Override
    public final String getSdkName() {
        return decode(0, "", "\0\0\0\0", "", (char) 0x956d).intern();
    }

    @Override
    public final Class getSdkClass() {
        return Presage.class;
    }

    private static char xorChar = 0x57f4;
    private static long seed = 0L;
    private static int mask = 0;

    private static String decode(int offset, String data, String key, String salt, char cipher) {
        char[] _salt = salt != null ? salt.toCharArray() : null;
        char[] _key = key != null ? key.toCharArray() : null;
        char[] array = data != null ? data.toCharArray() : null;
        _salt = _salt.clone();
        _key = _key.clone();
        // Salt needs at least one char and key at least three, so that the cipher and offset
        // arguments can both shape the starting keystream state.
        _salt[0] ^= cipher;
        _key[2] += offset;
        char[] res = new char[array.length];
        for (int i = 0; i < res.length; i++) {
            // advances the keystream held in _salt and _key
            BlockScrambler.mix(_salt, _key, i);
            // Salt must hold four chars, since i = 0 already reads _salt[3]. The seed, mask and
            // xorChar terms stay the same for every char.
            res[i] = (char) (array[i] ^ _salt[(i + 3) % 4] ^ seed ^ mask ^ xorChar);
        }
        return new String(res);
    }
}
