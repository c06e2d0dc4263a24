// Stand-in for the Tenjin SDK's AttributionInfoCallback interface (not served by any registry); plain, for the library's code to compile and run.
package com.tenjin.android;

import java.util.Map;

public interface AttributionInfoCallback {

    void onSuccess(Map<String, String> attributionInfo);
}
