// Stand-in for the KeevaConfig of com.dralatec.keeva, the maker's own storage library (not in this repository,
// not served by any registry); plain, for the library's code to compile and run.
package com.dralatec.keeva;

public final class KeevaConfig {

    // when true, Keeva logs the keys it writes and removes
    public static boolean logDebug = false;

    private KeevaConfig() {
    }
}
