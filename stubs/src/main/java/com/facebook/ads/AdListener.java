// Stand-in for the Facebook Audience Network SDK's AdListener interface (not served by any registry); plain, for the library's code to compile and run.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
