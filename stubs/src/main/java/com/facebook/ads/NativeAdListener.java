// Stand-in for the Facebook Audience Network SDK's NativeAdListener interface (not served by any registry); plain, for the library's code to compile and run.
// The library only takes its class literal to tell whether the native ads API is present.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
}
