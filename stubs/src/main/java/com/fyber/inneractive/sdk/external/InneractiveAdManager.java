// Stand-in for the Fyber Marketplace (Inneractive) SDK's InneractiveAdManager class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
}
