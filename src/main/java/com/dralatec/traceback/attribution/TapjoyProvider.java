package com.dralatec.traceback.attribution;

import com.tapjoy.Tapjoy;

/**
 * Traceback attribution provider for Tapjoy SDK.
 */
public final class TapjoyProvider implements SdkProvider {
    private static int flowState = 0;
    private static int flowToggle = 1;
    private static char keyD = '\u00e6';
    private static char keyB = '\u7d99';
    private static char keyC = '\u7282';
    private static char keyA = '\u3dc8';

    @Override
    public final String getSdkName() {
        int step = flowToggle + 33;
        flowState = step % 128;
        String name = decodeString("").intern();
        if (step % 2 != 0) {
            // Deliberate trap: always throws ArithmeticException
            int trap = 34 / 0;
        }
        return name;
    }

    @Override
    public final Class getSdkClass() {
        int step = flowToggle + 29;
        flowState = step % 128;
        Class<Tapjoy> sdkClass = Tapjoy.class;
        if (step % 2 != 0) {
            // Deliberate trap: always throws ArithmeticException
            int trap = 63 / 0;
        }
        int next = flowState + 99;
        flowToggle = next % 128;
        return sdkClass;
    }

    // Decodes an obfuscated string two chars at a time; the first decoded char holds the length.
    private static String decodeString(String s) {
        char[] chars;
        if (s != null) {
            int step = flowState + 1;
            flowToggle = step % 128;
            chars = s.toCharArray();
            if (step % 2 == 0) {
                ((TapjoyProvider) null).superHashCode();
            }
        } else {
            chars = null;
        }
        char[] decoded = new char[chars.length];
        char[] block = new char[2];
        int step = flowToggle + 107;
        flowState = step % 128;
        for (int index = 0; index < chars.length; index += 2) {
            int inner = flowState + 1;
            flowToggle = inner % 128;
            block[0] = chars[index];
            block[1] = chars[index + 1];
            TeaCipher.decrypt(block, keyA, keyB, keyC, keyD);
            decoded[index] = block[0];
            decoded[index + 1] = block[1];
        }
        char length = decoded[0];
        return new String(decoded, 1, length);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
