// Stand-in for the Chartboost SDK's CBImpressionActivity (not served by any registry); plain, for the library's code to compile and run.
// The activity the SDK shows its full-screen ads in; the library only takes its class name.
package com.chartboost.sdk;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
