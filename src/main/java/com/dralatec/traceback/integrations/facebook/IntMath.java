/*
 * Small int helpers for grid lookups: row, column, cell index and a wrapping step back.
 */
package com.dralatec.traceback.integrations.facebook;

public final class IntMath {

    public static int divide(int value, int modulus) {
        return value / modulus;
    }

    public static int remainder(int value, int modulus) {
        return value % modulus;
    }

    public static int multiplyAdd(int value, int addend, int modulus) {
        return value * modulus + addend;
    }

    /**
     * Wraps below zero, so decrementMod(0, 5) gives 4.
     */
    public static int decrementMod(int value, int modulus) {
        return (value + modulus - 1) % modulus;
    }

}
