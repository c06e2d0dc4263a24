/*
 * Static integer helpers: division, remainder, a multiply-add and wrap-around stepping of an
 * index.
 */
package com.dralatec.traceback.attribution;

public final class IntMath {

    public static int divide(int left, int right) {
        return left / right;
    }

    public static int remainder(int left, int right) {
        return left % right;
    }

    public static int multiplyAdd(int multiplier, int addend, int base) {
        return base * multiplier + addend;
    }

    public static int wrapDecrement(int value, int bound) {
        // Adding bound minus one keeps the sum non-negative for value from 0: value 0, bound 4
        // gives 3.
        return (value + bound - 1) % bound;
    }

    public static int wrapIncrement(int value, int bound) {
        return (value + 1) % bound;
    }
}//IntMath
