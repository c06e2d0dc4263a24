package com.dralatec.traceback.attribution;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad events reporter.
 * Provides methods that report ad events.
 */
public final class AdEventReporter {

    /** Reporter. */
    private final AdTracker reporter;

    /**
     * Constructor.
     *
     * @param reporter reporter instance to report to
     */
    public AdEventReporter(final AdTracker reporter) {
        this.reporter = reporter;
    }

    /**
     * Reports ad shown event.
     *
     * @param ad The ad.
     * @param adType the ad type.
     * @param offerName the offer name.
     */
    public final void reportShown(final Object ad, final Advertising.AdType adType, final String offerName) {
        reporter.onAdLoaded(buildAdInfo(ad, adType));
        reporter.onAdPing(buildAdPayload(ad, adType, offerName));
    }

    /**
     * Reports ad clicked event.
     *
     * @param ad The ad.
     * @param adType the ad type.
     * @param offerName the offer name.
     */
    public final void reportClicked(final Object ad, final Advertising.AdType adType, final String offerName) {
        reporter.onAdClick(buildAdPayload(ad, adType, offerName));
    }

    /**
     * Reports ad failed event.
     *
     * @param ad The ad.
     * @param adType the ad type.
     * @param offerName the offer name.
     */
    public final void reportFailed(final Object ad, final Advertising.AdType adType, final String offerName) {
        reporter.onAdDismissed(buildAdPayload(ad, adType, offerName));
    }

    /**
     * Builds ad info payload.
     *
     * @param ad The ad.
     * @param adType the ad type.
     * @return the ad info payload
     */
    private static JSONObject buildAdInfo(final Object ad, final Advertising.AdType adType) {
        final JSONObject data = new JSONObject();
        try {
            data.put(StringDecoder.decodedString045, Integer.toHexString(ad.hashCode()));
            data.put(StringDecoder.decodedString043, adType != null ? adType.getValue() : null);
            data.put(StringDecoder.decodedStringPackage, decodeString(0, "", "\0\0\0\0", "", '\0').intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(618412375, "", "\0\0\0\0", "", '\0').intern(), decodeString(-1603973173, "", "\0\0\0\0", "", '\0').intern(), e);
        }
        return data;
    }

    /**
     * Builds ad event info payload.
     *
     * @param ad The ad.
     * @param adType the ad type.
     * @param offerName the offer name.
     * @return the ad event info payload
     */
    private static JSONObject buildAdPayload(final Object ad, final Advertising.AdType adType, final String offerName) {
        final JSONObject data = buildAdInfo(ad, adType);
        try {
            data.put(StringDecoder.decodedString056, offerName);
            data.put(StringDecoder.decodedString057, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(618412375, "", "\0\0\0\0", "", '\0').intern(), decodeString(1229214971, "", "\0\0\0\0", "", '\u8cf4').intern(), e);
        }
        return data;
    }

    private static String decodeString(int counterShift, String encData, String counterSeed, String keySeed, char keyMask) {
        char[] keyBuffer = null;
        if (null != keySeed) {
            keyBuffer = keySeed.toCharArray();
        }
        char[] counterBuffer = null;
        if (null != counterSeed) {
            counterBuffer = counterSeed.toCharArray();
        }
        char[] dataBuffer = null;
        if (null != encData) {
            dataBuffer = encData.toCharArray();
        }

        char[] symbolKeys = keyBuffer.clone();
        char[] indices = counterBuffer.clone();
        symbolKeys[0] ^= keyMask;
        indices[2] += (char) counterShift;
        int length = dataBuffer.length;
        char[] charResult = new char[length];

        for (int i = 0; i < length; i++) {
            BlockScrambler.mix(symbolKeys, indices, i);
            charResult[i] = (char) (dataBuffer[i] ^ symbolKeys[(i + 3) % 4] ^ timestamp ^ mode ^ key);
        }

        return new String(charResult);
    }

    private static int mode = 0;
    private static long timestamp = 0L;
    private static char key = '\u6941';

}
