// Stand-in for the Chartboost SDK's Chartboost class (not served by any registry); plain, for the library's code to compile and run.
// Keeps the started instance in a static field of type Chartboost (the library finds it by type) and the app's delegate.
package com.chartboost.sdk;

import android.content.Context;

public class Chartboost {

    // version of this stand-in
    private static final String SDK_VERSION = "1.0.0";

    private static Chartboost sharedChartboost;

    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    // the app starts the SDK; nothing is fetched
    public static void startWithAppId(Context context, String appId, String appSignature) {
        if (sharedChartboost == null) {
            sharedChartboost = new Chartboost();
        }
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static ChartboostDelegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static class CBMediation {
    }
}
