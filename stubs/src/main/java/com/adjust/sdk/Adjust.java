// Stand-in for the Adjust SDK's Adjust class (not served by any registry); plain, for the library's code to compile and run.
package com.adjust.sdk;

public class Adjust {

    private static AdjustInstance defaultInstance;

    private Adjust() {
    }

    public static synchronized AdjustInstance getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new AdjustInstance();
        }
        return defaultInstance;
    }

    public static String getAdid() {
        return getDefaultInstance().getAdid();
    }
}
