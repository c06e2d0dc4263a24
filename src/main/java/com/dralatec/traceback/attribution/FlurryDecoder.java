/*
 * Supplies the Flurry SdkProvider, whose name is produced by decode. Decode splits each pair of
 * ints into four 16-bit chars and runs them through BlowfishCharCipher.cryptBlock with the false
 * flag against a copy of keyTable. It collects the output chars and cuts them to the requested
 * length.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.BlowfishCharCipher;
import com.flurry.android.FlurryAgent;

/**
 * A {@link SdkProvider} for the Flurry SDK.
 */
public final class FlurryDecoder implements SdkProvider {

    @Override public String getSdkName() {
        return decode(new int[]{}, 30).intern();
    }

    @Override public Class getSdkClass() {
        return FlurryAgent.class;
    }

    private static int[] keyTable = {};

    // Every two ints hold four chars, which are decrypted together as one block.
    private static String decode(int[] indexes, int length) {
        char[] pseudoKey = new char[4];
        char[] returnBuf = new char[indexes.length << 1];
        // Cloning on each call means cryptBlock receives a copy, never the static table itself.
        int[] localKeyTable = keyTable.clone();

        // The loop reads ints two at a time, so indexes needs an even count.
        for (int i = 0; i < indexes.length; i += 2) {
            // Example: the int 0x12345678 yields 0x1234 from the shifted upper half and 0x5678
            // from the cast, which keeps the lower 16 bits.
            pseudoKey[0] = (char) (indexes[i] >> 16);
            pseudoKey[1] = (char) indexes[i];
            pseudoKey[2] = (char) (indexes[i + 1] >> 16);
            pseudoKey[3] = (char) indexes[i + 1];

            BlowfishCharCipher.cryptBlock(pseudoKey, localKeyTable, false);

            returnBuf[i << 1] = pseudoKey[0];
            returnBuf[(i << 1) + 1] = pseudoKey[1];
            returnBuf[(i << 1) + 2] = pseudoKey[2];
            returnBuf[(i << 1) + 3] = pseudoKey[3];
        }
        // The buffer holds two chars per int, so length may not exceed twice indexes.length; a
        // smaller length drops trailing chars.
        return new String(returnBuf, 0, length);
    }
}
