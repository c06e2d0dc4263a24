/*
 * Tests fields met during the loader's reflective object search and accepts one that holds a map
 * containing a particular decoded key. The accepted field's value is what
 * YandexIdLoader.findReferrerParams returns as the referrer parameters.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.BlowfishCharCipher;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.util.Map;

final class MapFieldChecker implements ObjectFieldChecker {
    private YandexIdLoader owner;

    MapFieldChecker(YandexIdLoader loader) {
        this.owner = loader;
    }

    @Override
    public final boolean check(ObjectField field) {
        int i = decodeCounterB + 69;
        decodeCounterA = i % 128;
        // Uses equals, not isAssignableFrom, so only fields declared exactly as Map pass; a field
        // typed HashMap is rejected even if it holds the wanted data.
        if (!field.getField().getType().equals(Map.class)) {
            return false;
        }
        int i3 = decodeCounterA + 109;
        decodeCounterB = i3 % 128;
        Map mapValue = (Map) field.getValue();
        // A declared Map that is still null cannot be the target, so the search moves on.
        if (mapValue == null) {
            return false;
        }
        int i4 = decodeCounterB + 101;
        decodeCounterA = i4 % 128;
        boolean contains = mapValue.containsKey(decodeString(new int[]{}, 14).intern());
        int i5 = decodeCounterA + 97;
        decodeCounterB = i5 % 128;
        return contains;
    }

    private static String decodeString(int[] sourceData, int length) {
        int i2 = decodeCounterA + 97;
        decodeCounterB = i2 % 128;
        char[] keys = new char[4];
        char[] tempChars = new char[(sourceData.length << 1)];
        // Works on a copy, so whatever cryptBlock does to the key array leaves decodeKey intact
        // for later calls.
        int[] decKey = decodeKey.clone();
        int i3 = decodeCounterA + 71;
        decodeCounterB = i3 % 128;
        // Each pair of ints holds one four-char block that is deciphered in place
        for (int i = 0; i < sourceData.length; i += 2) {
            keys[0] = (char) (sourceData[i] >> 16);
            keys[1] = (char) sourceData[i];
            keys[2] = (char) (sourceData[i + 1] >> 16);
            keys[3] = (char) sourceData[i + 1];
            BlowfishCharCipher.cryptBlock(keys, decKey, false);
            tempChars[(i << 1)] = keys[0];
            tempChars[(i << 1) + 1] = keys[1];
            tempChars[(i << 1) + 2] = keys[2];
            tempChars[(i << 1) + 3] = keys[3];
            int i4 = decodeCounterB + 81;
            decodeCounterA = i4 % 128;
        }
        // Each int pair yields four chars, so the buffer holds twice sourceData.length chars, and
        // length trims the tail of the last block; for example 4 ints give 8 chars and a length of
        // 7 keeps the first 7.
        return new String(tempChars, 0, length);
    }

    private static int[] decodeKey = {};
    private static int decodeCounterB = 1;
    private static int decodeCounterA = 0;
}
