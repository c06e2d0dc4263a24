package com.dralatec.traceback.attribution;

import com.aerserv.sdk.AerServSdk;

/**
 * An SDK detector implementation for AerServ
 */
public final class AerServDetector implements SdkProvider {

    // Keys used to decode the SDK name
    private static char key0 = '\u8d43';
    private static char key1 = '\ucce3';
    private static char key2 = '\u43a2';
    private static char key3 = '\u8849';

    @Override
    public String getSdkName() {
        return decode("").intern();
    }

    @Override
    public Class getSdkClass() {
        return AerServSdk.class;
    }

    // Decodes two chars at a time; the first decoded char holds the length of the result
    private static String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = new char[chars.length];
        char[] pair = new char[2];
        for (int i = 0; i < chars.length; i += 2) {
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            TeaCipher.decrypt(pair, key0, key1, key2, key3);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        char length = decoded[0];
        return new String(decoded, 1, length);
    }

}
