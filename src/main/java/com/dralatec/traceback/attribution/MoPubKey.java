/*
 * Reports an SDK name and class through SdkProvider, building the name by XOR-masking a slice of a
 * static char table and interning the result.
 */
package com.dralatec.traceback.attribution;

import com.mopub.common.MoPub;

public final class MoPubKey implements SdkProvider {

    /**
     *
     * @return String SDK name key
     */
    @Override
    public final String getSdkName() {
        return decode(0, 22, (char) 0x5d00).intern();
    }

    @Override
    public final Class getSdkClass() {
        return MoPub.class;
    }

    private static char[] table = {};
    private static long xorSeed = -1765786608819686957L;

    private static String decode(int offset, int size, char psw) {
        char[] data = new char[size];
        for (int i = 0; i < size; i++) {
            // Only the low 16 bits of i * xorSeed survive the cast; at i = 0 that term is 0, so
            // the first char depends only on table and psw.
            data[i] = (char) (table[offset + i] ^ (i * xorSeed) ^ psw);
        }
        return new String(data);
    }
}
