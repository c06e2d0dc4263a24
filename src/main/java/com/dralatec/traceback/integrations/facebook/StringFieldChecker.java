/*
 * Accepts a reflected field only when it is declared as String, holds a non-null value, and that
 * value contains one marker string or starts with either of two prefixes. The markers are rebuilt
 * at call time by decryptString, which permutes its input with BitPermutation under cipherKey and
 * then unmasks it.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class StringFieldChecker implements ObjectFieldChecker {
    private static long cipherKey = 1561499157596342863L;

    StringFieldChecker(FacebookAdIntegration integration) {
        this.integration = integration;
    }

    private FacebookAdIntegration integration;

    @Override
    public final boolean check(ObjectField objField) {
        // Fields of any other type, or with a null value, skip straight to the final return false.
        switch (objField.getField().getType().equals(String.class) && objField.getValue() != null ? 1 : 0) {
            case 1:
                String value = (String) objField.getValue();

                switch (value.contains(decryptString("").intern()) ? 1 : 0) {
                    case 1:
                        return true;
                    default:
                        // The ternary maps a prefix match to 0, so case 0 is the matching branch
                        // here and in the next switch.
                        switch (value.startsWith(decryptString("").intern()) ? 0 : 1) {
                            case 0:
                                return true;
                            default:
                                break;
                        }

                        switch (value.startsWith(decryptString("").intern()) ? 0 : 1) {
                            case 0:
                                return true;
                            default:
                        }
                }
        }

        return false;
    }

    // Decodes an obfuscated string constant; the first four chars are the rolling key.
    private static String decryptString(String s) {
        char[] chars = s != null ? s.toCharArray() : null;
        char[] decoded = BitPermutation.permute(cipherKey, chars);
        // After the permutation, each character from index 4 on is XORed with one of the first
        // four characters, cycling by index, and with the low bits of (i - 4) * cipherKey; the
        // returned string leaves those four characters out.
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * cipherKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }

}
