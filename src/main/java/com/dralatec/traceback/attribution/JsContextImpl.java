/*
 * Holds the state of one script context and forwards function calls to a native bridge as
 * CallFunctionTask jobs. CallFunctionTask reads the package-private functionName, prefix and ready
 * fields directly, so those fields are shared between the two classes. toString joins prefix and
 * suffix between decoded literal pieces.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

import java.io.UnsupportedEncodingException;

public final class JsContextImpl implements JsContext {

    public JsContextImpl(NativeBridge bridge, String functionName) {
        this.bridge = bridge;
        this.functionName = functionName;
    }

    private NativeBridge bridge;
    String functionName;
    String prefix;
    String suffix;
    boolean ready;

    @Override
    public final String toString() {
        // All three decode calls pass identical arguments over the same static table, so the three
        // separators are equal strings.
        return decode(null, null, 0X7f, "").intern() + prefix + decode(null, null, 0X7f, "").intern() + suffix + decode(null, null, 0X7f, "").intern();
    }

    @Override
    public final void callFunction(JsCallback callback, String name, Object... args) {
        // With a null bridge nothing happens, and the callback is not passed on anywhere.
        if (bridge != null) {
            bridge.execute(new CallFunctionTask(this, bridge, callback, name, args));
        }
    }

    private static int decodeOffset = 56;
    private static char[] decodeChars = {};
    private static boolean decodeEnabled = true;
    private static boolean decodeReverse = true;

    // Decodes a string by looking up each source value, in reverse order, in the character table.
    private static String decode(String literal, int[] library, int index, String src) {
        byte[] $bytes;
        try {
            // ISO-8859-1 is a charset every JVM must support, so the catch below is not expected
            // to run; it rethrows unchecked.
            $bytes = src == null ?
                    null : src.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        char[] $crypt = literal == null ?
                null : literal.toCharArray();

        char[] $outputString = decodeChars;
        int shift = decodeOffset;

        // decodeReverse starts true and is never reassigned in this class, so this branch is the
        // one taken, and literal and library go unused.
        if (decodeReverse) {
            int length = $bytes.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                // src bytes are read from last to first, and each is offset by index to pick a
                // table char before shift is subtracted. With index 0x7f, a byte b selects slot b
                // + 127. Java bytes are signed, so src chars above 127 select slots below 127.
                result[i] = (char) ($outputString[$bytes[length - 1 - i] + index] - shift);
            }
            return new String(result);
        } else if (decodeEnabled) {
            int length = $crypt.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                // This is the same reversed lookup over the literal's chars, except that index is
                // subtracted instead of added.
                result[i] = (char) ($outputString[$crypt[length - 1 - i] - index] - shift);
            }
            return new String(result);
        } else {
            int length = library.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                // This is the same reversed lookup again, over the library ints with index
                // subtracted.
                result[i] = (char) ($outputString[library[length - 1 - i] - index] - shift);
            }
            return new String(result);
        }
    }
}
