// Stand-in for the Singular SDK's Singular class (not served by any registry); plain, for the library's code to compile and run.
// No network: its static boolean init flag (the library finds it by type) is set by init, and attribution data
// is handed to a handler only once a test has set some.
package net.singular.sdk;

import android.content.Context;

import org.json.JSONObject;

public class Singular {

    private static boolean initialized;

    private static JSONObject attributionData;

    private Singular() {
    }

    // the app starts the SDK; nothing is fetched
    public static boolean init(Context context, String apiKey, String secret) {
        initialized = true;
        return true;
    }

    public static void getAttributionData(AttributionDataHandler handler) {
        JSONObject data = attributionData;
        if (data != null) {
            handler.handle(data);
        }
    }

    // test-facing: the attribution the real SDK would have received from its server
    public static void setAttributionData(JSONObject data) {
        attributionData = data;
    }
}
