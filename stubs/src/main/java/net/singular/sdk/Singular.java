// Stand-in for the Singular SDK's Singular class (not served by any registry); plain, for the library's code to compile and run.
// No network: its static boolean init flag (the library finds it by type) stays unset, and no attribution data
// ever reaches a handler.
package net.singular.sdk;

public class Singular {

    private static boolean initialized;

    private Singular() {
    }

    // the real SDK hands over what its server sent; this one has no server
    public static void getAttributionData(AttributionDataHandler handler) {
    }
}
