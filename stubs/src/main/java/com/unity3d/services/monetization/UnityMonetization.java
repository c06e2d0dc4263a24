// Stand-in for the Unity Monetization SDK's UnityMonetization class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.unity3d.services.monetization;

public class UnityMonetization {
}
