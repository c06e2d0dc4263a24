// Stand-in for the Amazon Mobile Ads SDK's AdRegistration class (not served by any registry); plain, for the library's code to compile and run.
// The library only takes this class's literal to tell whether the SDK is present.
package com.amazon.device.ads;

public class AdRegistration {
}
