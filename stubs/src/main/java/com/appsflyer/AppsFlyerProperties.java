// Stand-in for the AppsFlyer SDK's AppsFlyerProperties class (not served by any registry); plain, for the library's code to compile and run.
// Has no install referrer.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {

    private static final AppsFlyerProperties instance = new AppsFlyerProperties();

    private AppsFlyerProperties() {
    }

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public String getReferrer(Context context) {
        return null;
    }
}
