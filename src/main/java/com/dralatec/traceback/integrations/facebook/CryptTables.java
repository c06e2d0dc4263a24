package com.dralatec.traceback.integrations.facebook;

/**
 * The S-box holder that BlowfishBlockCipher reads
 * (CryptTables.INSTANCE.sboxes[0..3]). Its contents are hidden data: the four
 * boxes are left blank, like the library's other tables.
 */
final class CryptTables {
    /**
     * Single shared instance, read on every round of BlowfishBlockCipher.
     */
    static final CryptTables INSTANCE = new CryptTables();

    final int[][] sboxes = {{}, {}, {}, {}};
}
