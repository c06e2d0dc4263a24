// Stand-in for the Tenjin SDK's TenjinSDK class (not served by any registry); plain, for the library's code to compile and run.
// No network: the instance the app gets is kept in a static field, and its attribution info is handed to a
// callback only once a test has set some.
package com.tenjin.android;

import android.content.Context;

import java.util.Map;

public class TenjinSDK {

    private static TenjinSDK instance;

    private Map<String, String> attributionInfo;

    private TenjinSDK() {
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        return instance;
    }

    public void getAttributionInfo(AttributionInfoCallback callback) {
        Map<String, String> info = attributionInfo;
        if (info != null) {
            callback.onSuccess(info);
        }
    }

    // test-facing: the attribution the real SDK would have received from its server
    public void setAttributionInfo(Map<String, String> info) {
        attributionInfo = info;
    }
}
