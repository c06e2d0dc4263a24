// Stand-in for the HyprMX SDK's HyprMXProperties class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.hyprmx.android.sdk.utility;

public class HyprMXProperties {
}
