// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener interface (not served by any registry); plain, for the library's code to compile and run.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
