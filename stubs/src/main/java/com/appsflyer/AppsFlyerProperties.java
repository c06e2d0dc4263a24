// Stand-in for the AppsFlyer SDK's AppsFlyerProperties class (not served by any registry); plain, for the library's code to compile and run.
// Holds the install referrer only once one is set.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {

    private static final AppsFlyerProperties instance = new AppsFlyerProperties();

    private String referrer;

    private AppsFlyerProperties() {
    }

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    // null until set through setReferrer
    public String getReferrer(Context context) {
        return referrer;
    }
}
