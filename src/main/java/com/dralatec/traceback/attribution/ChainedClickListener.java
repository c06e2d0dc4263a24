package com.dralatec.traceback.attribution;

import android.view.View;

public final class ChainedClickListener implements View.OnClickListener {
    private static int flowState = 0;
    private static int flowToggle = 1;
    private static char gridSize = '\u0005';
    private static char[] alphabet = {};
    private View.OnClickListener originalListener;
    private View.OnClickListener hookListener;

    public ChainedClickListener(View.OnClickListener originalListener, View.OnClickListener hookListener) {
        this.originalListener = originalListener;
        this.hookListener = hookListener;
    }

    @Override
    public final void onClick(View view) {
        int step = flowState + 39;
        flowToggle = step % 128;
        try {
            hookListener.onClick(view);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(31,
                    "",
                    (byte) 39).intern(),
                    decodeString(28,
                    "",
                    (byte) 86).intern(), e, false);
        }
        if (originalListener != null) {
            originalListener.onClick(view);
            int next = flowState + 93;
            flowToggle = next % 128;
        }
    }

    // Decodes an obfuscated string with a grid (digraph) substitution over the alphabet table.
    private static String decodeString(int length, String s, byte offset) {
        char[] chars = s != null ? s.toCharArray() : null;
        char[] table = alphabet;
        char size = gridSize;
        char[] result = new char[length];
        if (length % 2 != 0) {
            int step = flowToggle + 107;
            flowState = step % 128;
            if (step % 2 == 0) {
                length--;
                result[length] = (char) (chars[length] - offset);
            } else {
                length += 11;
                result[length] = (char) (chars[length] / offset);
            }
        }
        if (length > 1) {
            for (int index = 0; index < length; index += 2) {
                int step = flowState + 75;
                flowToggle = step % 128;
                char first = chars[index];
                char second = step % 2 == 0 ? chars[index] : chars[index + 1];
                if (first == second) {
                    result[index] = (char) (first - offset);
                    result[index + 1] = (char) (second - offset);
                    continue;
                }
                int firstRow = IntMath.divide(first, size);
                int firstColumn = IntMath.remainder(first, size);
                int secondRow = IntMath.divide(second, size);
                int secondColumn = IntMath.remainder(second, size);
                if (firstColumn == secondColumn) {
                    int inner = flowToggle + 97;
                    flowState = inner % 128;
                    int shiftedFirstRow = IntMath.wrapDecrement(firstRow, size);
                    int shiftedSecondRow = IntMath.wrapDecrement(secondRow, size);
                    int firstCell = IntMath.multiplyAdd(shiftedFirstRow, firstColumn, size);
                    int secondCell = IntMath.multiplyAdd(shiftedSecondRow, secondColumn, size);
                    result[index] = table[firstCell];
                    result[index + 1] = table[secondCell];
                } else if (firstRow == secondRow) {
                    int shiftedFirstColumn = IntMath.wrapDecrement(firstColumn, size);
                    int shiftedSecondColumn = IntMath.wrapDecrement(secondColumn, size);
                    int firstCell = IntMath.multiplyAdd(firstRow, shiftedFirstColumn, size);
                    int secondCell = IntMath.multiplyAdd(secondRow, shiftedSecondColumn, size);
                    result[index] = table[firstCell];
                    result[index + 1] = table[secondCell];
                } else {
                    int firstCell = IntMath.multiplyAdd(firstRow, secondColumn, size);
                    int secondCell = IntMath.multiplyAdd(secondRow, firstColumn, size);
                    result[index] = table[firstCell];
                    result[index + 1] = table[secondCell];
                }
            }
        }
        return new String(result);
    }
}
