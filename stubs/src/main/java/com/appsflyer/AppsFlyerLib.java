// Stand-in for the AppsFlyer SDK's AppsFlyerLib class (not served by any registry); plain, for the library's code to compile and run.
// No network: it only keeps the conversion listener the app registers (in an instance field of type
// AppsFlyerConversionListener, which the library finds by type); it has made no AppsFlyer id.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public String getAppsFlyerUID(Context context) {
        return null;
    }
}
