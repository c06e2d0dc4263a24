package com.dralatec.traceback.attribution;

/**
 * Re-distributes the characters of an array around a fixed split point
 * using a long bitmask.
 */
public final class CharShuffler {
    public static char[] shuffle(long bitMask, char[] input) {
        int splitPoint = 4;
        int front = 0;
        int back = splitPoint;
        char[] result = new char[input.length];
        for (int i = 0; i < input.length; i++) {
            boolean assignFront = ((bitMask >>> i) & 1L) == 1L && front < splitPoint
                    || back >= input.length;
            if (assignFront) {
                result[front] = input[i];
                front++;
            } else {
                result[back] = input[i];
                back++;
            }
        }
        return result;
    }
}
