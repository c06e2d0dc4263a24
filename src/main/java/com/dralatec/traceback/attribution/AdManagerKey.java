/*
 * Provides an SDK name and the SDK's class through SdkProvider. The name is rebuilt on each call
 * by decrypting packed ints one 4-char block at a time with BlowfishCharCipher, then interned so
 * equal names share one String.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.BlowfishCharCipher;
import com.rfm.sdk.AdManager;

public final class AdManagerKey implements SdkProvider {

    /**
     *
     * @return String SDK name key
     */
    @Override
    public final String getSdkName() {
        return decode(new int[]{}, 21).intern();
    }

    @Override
    public final Class getSdkClass() {
        return AdManager.class;
    }

    private static int[] table = {};

    // Each pair of ints holds four chars that are decrypted as one block
    private static String decode(int[] data, int length) {
        char[] array = new char[4];
        // Each int carries two chars, so the output is twice as long as data; for length 21, six
        // blocks give 24 chars and the last 3 are cut off.
        char[] result = new char[data.length << 1];
        // The cipher gets a copy, so any change it makes to its key array stays out of the static
        // table.
        int[] xorTable = (int[]) table.clone();
        for (int i = 0; i < data.length; i += 2) {
            array[0] = (char) (data[i] >> 16);
            array[1] = (char) data[i];
            array[2] = (char) (data[i + 1] >> 16);
            array[3] = (char) data[i + 1];
            BlowfishCharCipher.cryptBlock(array, xorTable, false);
            result[i << 1] = array[0];
            result[(i << 1) + 1] = array[1];
            result[(i << 1) + 2] = array[2];
            result[(i << 1) + 3] = array[3];
        }
        return new String(result, 0, length);
    }
}
