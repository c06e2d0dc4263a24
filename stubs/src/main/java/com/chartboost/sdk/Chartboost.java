// Stand-in for the Chartboost SDK's Chartboost class (not served by any registry); plain, for the library's code to compile and run.
// Keeps the started instance in a static field of type Chartboost (the library finds it by type) and the app's delegate.
package com.chartboost.sdk;

public class Chartboost {

    // the SDK version this stand-in answers for, within the range the library's Chartboost connector supports
    private static final String SDK_VERSION = "7.3.1";

    private static Chartboost sharedChartboost;

    private static ChartboostDelegate delegate;

    private Chartboost() {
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
