// Stand-in for the Kochava SDK's Tracker class (not served by any registry); plain, for the library's code to compile and run.
// No network: the attribution (a JSON string) and the Kochava device id are null until a test sets them.
package com.kochava.base;

public class Tracker {

    private static String attribution;

    private static String deviceId;

    private Tracker() {
    }

    public static String getAttribution() {
        return attribution;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    // test-facing: the attribution JSON the real SDK would have received from its server
    public static void setAttribution(String attributionJson) {
        attribution = attributionJson;
    }

    // test-facing: the device id the real SDK would have made
    public static void setDeviceId(String id) {
        deviceId = id;
    }
}
