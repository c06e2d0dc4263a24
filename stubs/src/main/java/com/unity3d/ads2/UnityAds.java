// Stand-in for the Unity Ads SDK's UnityAds class, at the com.unity3d.ads2 package the library imports (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.unity3d.ads2;

public class UnityAds {
}
