// Stand-in for the Inneractive Ad SDK (legacy)'s InneractiveAdManager class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.inneractive.api.ads.sdk;

public class InneractiveAdManager {
}
