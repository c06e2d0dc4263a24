package com.dralatec.traceback.integrations.chartboost;

/**
 * The S-box holder that BlowfishCharCipher reads
 * (BlowfishTables.instance.sBoxes[0..3]). Its contents are hidden data: the four
 * boxes are left blank, like the library's other tables.
 */
final class BlowfishTables {
    static final BlowfishTables instance = new BlowfishTables();

    /**
     * Four boxes, read by index 0 to 3; a read past an array's length throws
     * ArrayIndexOutOfBoundsException.
     */
    final int[][] sBoxes = {{}, {}, {}, {}};
}
