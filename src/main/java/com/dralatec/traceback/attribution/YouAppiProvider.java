package com.dralatec.traceback.attribution;

import com.youappi.sdk.YouAPPi;

/**
 * Provider for Youappi.
 */
public final class YouAppiProvider implements SdkProvider {
    private static int flowState = 0;
    private static int flowToggle = 1;
    private static long cipherKey = 6847934344626423887L;

    @Override
    public final String getSdkName() {
        int step = flowState + 49;
        flowToggle = step % 128;
        String name = decodeString("").intern();
        int next = flowState + 41;
        flowToggle = next % 128;
        if (next % 2 == 0) {
            // Deliberate trap: always throws ArithmeticException
            int trap = 43 / 0;
        }
        return name;
    }

    @Override
    public final Class getSdkClass() {
        int step = flowToggle + 15;
        flowState = step % 128;
        Class<YouAPPi> sdkClass = YouAPPi.class;
        if (step % 2 != 0) {
            // Deliberate trap: always throws NullPointerException
            int length = ((Object[]) null).length;
        }
        return sdkClass;
    }

    // Decodes an obfuscated string; the first four decoded chars seed the key stream.
    private static String decodeString(String s) {
        int step = flowState + 93;
        flowToggle = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        char[] chars;
        if (s != null) {
            chars = s.toCharArray();
            int next = flowState + 51;
            flowToggle = next % 128;
        } else {
            chars = null;
        }
        char[] decoded = CharShuffler.shuffle(cipherKey, chars);
        for (int index = 4; index < decoded.length; index++) {
            decoded[index] = (char) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * cipherKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }
}
