package com.dralatec.traceback;

/** The app's callback for ads shown and closed. */
public interface AdListener {
    /**
     * Receives the ad unit and its type each time an ad is shown.
     */
    void adDisplayed(String adUnit, Advertising.AdType adType);

    void adClosed(String adUnit, Advertising.AdType adType);
}
