// Stand-in for the Rubicon RFM SDK's AdManager class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.rfm.sdk;

public class AdManager {
}
