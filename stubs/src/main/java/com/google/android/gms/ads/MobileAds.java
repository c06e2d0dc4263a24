// Stand-in for the Google Mobile Ads SDK (AdMob)'s MobileAds class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.google.android.gms.ads;

public class MobileAds {
}
