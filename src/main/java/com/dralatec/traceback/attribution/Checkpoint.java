/*
 * Checkpoint holds a point (x, y) with a time and a duration; the values are set only through the
 * constructor and read back through getters. Two nested SdkProviders pair a decoded name with an
 * AppLovinSdk class from two different packages. AppLovinSdkDecoder works in a fixed order: slice
 * the table, optionally chain key bits, rotate, optionally reverse, then subtract. AppLovinDecoder
 * instead reverses and shifts table lookups.
 */
package com.dralatec.traceback.attribution;

import com.upsight.mediation.al.sdk.AppLovinSdk;

import java.nio.charset.StandardCharsets;

public final class Checkpoint {

    private int x;
    private int y;
    private long time;
    private long duration;

    /**
     * Leaves x, y, time and duration at zero.
     */
    public Checkpoint() {
    }

    public Checkpoint(int x, int y, long time, long duration) {
        this.x = x;
        this.y = y;
        this.time = time;
        this.duration = duration;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }

    public static final class AppLovinSdkDecoder implements SdkProvider {
        @Override public String getSdkName() {
            return decode("", new int[]{}, false).intern();
        }

        @Override public Class getSdkClass() {
            return AppLovinSdk.class;
        }

        private static char[] alphabet = {};

        /**
         * ints needs at least four entries: the start and length of the slice copied from
         * alphabet, a subtraction amount, and a rotation count.
         */
        private static String decode(String in, int[] ints, boolean b) {
            byte[] shifts = in != null ? in.getBytes(StandardCharsets.ISO_8859_1) : null;
            int start = (ints[0]);
            int length = (ints[1]);
            int shift = (ints[2]);
            int multicast = (ints[3]);
            char [] region = alphabet;
            char[] stretch = new char[length];
            System.arraycopy(region, start, stretch, 0, length);
            if (shifts != null) {
                // each char is derived from the previous result and one bit of the key
                char[] combi = new char[length];
                char modShift = 0;
                for (int i = 0; i < length; i++) {
                    // Only a key byte equal to 1 adds the extra one, and every other byte counts
                    // as zero. Example: slice {3, 5} with bytes {1, 0} gives 3*2+1-0 = 7, then
                    // 5*2-7 = 3. The key needs at least length bytes.
                    if (shifts[i] == 1) {
                        combi[i] = (char) (((stretch[i] << 1) + 1 - modShift));
                    } else {
                        combi[i] = (char) (((stretch[i] << 1) - modShift));
                    }
                    modShift = combi[i];
                }
                stretch = combi;
            }
            // The sequence rotates left by multicast; with length 5 and multicast 2, "abcde"
            // becomes "cdeab".
            if (multicast > 0) {
                char[] shiftRight = new char[length];
                System.arraycopy(stretch, 0, shiftRight, 0, length);
                System.arraycopy(shiftRight, 0, stretch, length - multicast, multicast);
                System.arraycopy(shiftRight, multicast, stretch, 0, length - multicast);
            }
            // Reversal runs after rotation, so swapping these two steps would give a different
            // result.
            if (b) {
                char[] tempStretch = new char[length];
                for (int i = 0; i < length; i++) {
                    tempStretch[i] = stretch[length - i - 1];
                }
                stretch = tempStretch;
            }
            // Compound subtraction on a char wraps within 16 bits, so a value below zero becomes a
            // large char.
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    stretch[i] -= ints[2];
                }
            }
            StringBuilder build = new StringBuilder(stretch.length);
            for (char c : stretch) {
                build.append(c);
            }
            return (build.toString());
        }
    }

    /**
     * Names the AppLovinSdk class in com.applovin.sdk and decodes in the same way as the
     * Chartboost provider, but with its own table and a reduction of 175.
     */
    public static final class AppLovinDecoder implements SdkProvider {
        @Override public String getSdkName() {
            return decode(null, null, 127, "").intern();
        }

        @Override public Class getSdkClass() {
            return com.applovin.sdk.AppLovinSdk.class;
        }

        private static char[] alphabet = {};
        private static int shift = 175;
        private static boolean useTable = true;
        private static boolean reversed = true;

        private static String decode(String s, int[] codes, int offset, String k) {
            byte[] chars = k != null ? k.getBytes(StandardCharsets.ISO_8859_1) : null;
            char[] indexes = s != null ? s.toCharArray() : null;
            char[] table = alphabet;
            int reduction = shift;
            // A true useTable picks case 11, which reads the bytes of k from last to first, adds
            // offset and subtracts reduction. The nested switch on reversed is reached only when
            // useTable is false.
            switch (useTable ? 11 : 42) {
                case 11 :
                    char[] results = new char[chars.length];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = (char) (table[((int) chars[results.length - 1 - i] + offset)] - reduction);
                    }
                    return new String(results);
                default : switch (reversed ? 0 : 1) {
                    case 0 :
                        char[] ret = new char[indexes.length];
                        for (int i = 0; i < ret.length; i++) {
                            ret[i] = (char) (table[(indexes[ret.length - 1 - i] - offset)] - reduction);
                        }
                        return new String(ret);
                    default:
                        char[] tmp = new char[codes.length];
                        for (int i = 0; i < tmp.length; i++) {
                            tmp[i] = (char) (table[(codes[tmp.length - 1 - i] - offset)] - reduction);
                        }
                        return new String(tmp);
                }
            }
        }
    }
}
