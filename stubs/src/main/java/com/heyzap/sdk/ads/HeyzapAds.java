// Stand-in for the Heyzap ads SDK's HeyzapAds class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.heyzap.sdk.ads;

public class HeyzapAds {
}
