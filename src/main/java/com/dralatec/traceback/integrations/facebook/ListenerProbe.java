/*
 * Checks whether a class can be loaded. DirectLoader refers to NativeAdListener directly, and
 * ForNameLoader calls Class.forName on a name decoded at run time. create picks the loader, and
 * probe calls it, writes a debug log line and reports true, or false when loading throws. The
 * outer decoder maps single codes and the nested one maps code pairs through a grid.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.LogUtils;

abstract class ListenerProbe {
    /**
     * These are shared by every decodeString call: the table, the subtracted seed, and the flags
     * that choose which input is read.
     */
    private static int seedValue = 231;
    private static char[] keyChars = {};
    private static boolean useFirstKey = true;
    private static boolean useSecondKey = true;

    static ListenerProbe create(boolean direct) {
        return direct ? new DirectLoader() : new ForNameLoader();
    }

    abstract Class loadClass() throws ClassNotFoundException;

    final boolean probe() {
        boolean loaded;
        try {
            this.loadClass();
            LogUtils.LogDebug(decodeString(127, null, null, "").intern(), decodeString(127, null, null, "").intern());
            loaded = true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(127, null, null, "").intern(), decodeString(127, null, null, "").intern());
            loaded = false;
        }

        return loaded;
    }

    // Maps each code, read back to front, through keyChars and subtracts seedValue.
    private static String decodeString(int offset, int[] codes, String chars, String encoded) {
        try {
            byte[] bytes = encoded != null ? encoded.getBytes("") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            char[] table = keyChars;
            int seed = seedValue;
            String result;
            // useSecondKey wins over useFirstKey, and with both false the int codes are read. The
            // byte branch adds offset to each index, while the other two subtract it.
            if (useSecondKey) {
                int length = bytes.length;
                char[] out = new char[length];
                for (int i = 0; i < length; ++i) {
                    out[i] = (char) (table[bytes[length - 1 - i] + offset] - seed);
                }

                result = new String(out);
            } else if (useFirstKey) {
                int length = charCodes.length;
                char[] out = new char[length];

                for (int i = 0; i < length; ++i) {
                    out[i] = (char) (table[charCodes[length - 1 - i] - offset] - seed);
                }

                result = new String(out);
            } else {
                int length = codes.length;
                char[] out = new char[length];

                for (int i = 0; i < length; ++i) {
                    out[i] = (char) (table[codes[length - 1 - i] - offset] - seed);
                }

                result = new String(out);
            }

            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked and the original throwable itself is
        // thrown.
        throw (T) thrown;
    }

    static final class DirectLoader extends ListenerProbe {
        private DirectLoader() {
        }

        @Override
        final Class loadClass() {
            // Resolving this literal needs the type to be present; a missing type raises an Error,
            // which the Throwable catch in probe takes.
            return NativeAdListener.class;
        }
    }

    static final class ForNameLoader extends ListenerProbe {
        @Override
        final Class loadClass() throws ClassNotFoundException {
            // Class.forName also initializes the named class and throws ClassNotFoundException
            // when it cannot be found.
            return Class.forName(decodeString(33, "", (byte) 72).intern());
        }

        // Decodes character pairs through a square lookup grid whose width is xorKey.
        private static String decodeString(int length, String encoded, byte shift) {
            // codes must hold at least length chars, because length, not the string's size, sets
            // the output size.
            char[] codes = encoded != null ? encoded.toCharArray() : null;
            char[] table = lookupTable;
            char width = xorKey;
            char[] out = new char[length];
            // An odd final char has no partner, so it is only shifted down and the pair loop
            // covers the rest.
            if (length % 2 != 0) {
                length--;
                out[length] = (char) (codes[length] - shift);
            }

            if (length > 1) {
                for (int i = 0; i < length; i += 2) {
                    char first = codes[i];
                    char second = codes[i + 1];
                    // A doubled char is not looked up, only shifted.
                    if (first == second) {
                        out[i] = (char) (first - shift);
                        out[i + 1] = (char) (second - shift);
                        continue;
                    }

                    // Grid position: width 5 puts code 13 at row 2, column 3.
                    int row1 = IntMath.divide(first, width);
                    int col1 = IntMath.remainder(first, width);
                    int row2 = IntMath.divide(second, width);
                    int col2 = IntMath.remainder(second, width);
                    // Same column: each takes the cell one row up, with row 0 wrapping to the last
                    // row.
                    if (col1 == col2) {
                        int prevRow1 = IntMath.decrementMod(row1, width);
                        int prevRow2 = IntMath.decrementMod(row2, width);
                        out[i] = table[IntMath.multiplyAdd(prevRow1, col1, width)];
                        out[i + 1] = table[IntMath.multiplyAdd(prevRow2, col2, width)];
                    } else if (row1 == row2) {
                        int prevCol1 = IntMath.decrementMod(col1, width);
                        int prevCol2 = IntMath.decrementMod(col2, width);
                        out[i] = table[IntMath.multiplyAdd(row1, prevCol1, width)];
                        out[i + 1] = table[IntMath.multiplyAdd(row2, prevCol2, width)];
                    } else {
                        // Otherwise the columns swap, so with width 5, codes 7 and 13 read
                        // table[8] and table[12].
                        out[i] = table[IntMath.multiplyAdd(row1, col2, width)];
                        out[i + 1] = table[IntMath.multiplyAdd(row2, col1, width)];
                    }
                }
            }

            return new String(out);
        }
        private ForNameLoader() {
        }
        private static char xorKey = 5;
        private static char[] lookupTable = new char[0];
    }
}
