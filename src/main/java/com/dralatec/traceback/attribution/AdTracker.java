package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.Advertising.AdType;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdTracker tracks ad lifecycle events, adds timing, count and advertiser data to them,
 * and dispatches them.
 */
public class AdTracker extends EventTracker {

    private Handler handler;
    private ExpiringCache adStore;

    private final static long retryIntervalMs = TimeUnit.SECONDS.toMillis(10);

    // offset subtracted from every character by decodeShifted
    private static final int SHIFT_OFFSET = 14;

    private long lastRequestTime;

    private long sessionStartTime = System.currentTimeMillis();
    private long lastCloseTime = 0;

    private AdListener listener;

    private Map<String, Long> lastShownTimes = new HashMap<>();
    private Map<String, Integer> clickCounts = new HashMap<>();
    private Map<String, Long> lastClickTouchTimes = new HashMap<>();
    private Map<String, Integer> loadCounts = new HashMap<>();
    private Map<String, Boolean> loadedFlags = new HashMap<>();

    public AdTracker(Context context, Handler handler, EventManager eventManager, EventQueue eventQueue) {
        super(eventManager, eventQueue);
        this.handler = handler;

        adStore = new ExpiringCache(context);

        ActivityTracker.getInstance().addListener(new LifecycleListener() {
            @Override
            public void onAppReturnedToForeground(Activity activity) {
                refreshIfStale();
            }

            @Override
            public void onAppSentToBackground(Activity activity) {
                refreshIfStale();
            }
        });
    }

    public final void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Restarts the session timer.
     */
    public final void restartTimer() {
        sessionStartTime = System.currentTimeMillis();
    }

    /**
     * Records that an ad was loaded and restarts the session timer for non-session ad types.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdLoaded(JSONObject ad) {
        String placement = ad.optString(EventKeys.PLACEMENT, "");

        boolean auto = ad.optBoolean(EventKeys.AUTO);
        ad.remove(EventKeys.AUTO);

        ad.remove(EventKeys.ELAPSED_TIME);

        int adType = ad.optInt(EventKeys.AD_TYPE);

        if (AdType.fromInt(adType) == AdType.EXTERNAL) {
            placement += decodeString(0, 4, '\u9521').intern();
            try {
                ad.put(EventKeys.PLACEMENT, placement);
            } catch (JSONException e) {}
        }

        Long ts = AdIds.currentTimeMillis();

        // a repeated non-auto event for a known placement only updates its timestamp,
        // unless it is a session ad recorded more than 250 ms ago
        if (!auto && lastShownTimes.containsKey(placement)) {
            AdType loadedType = AdType.fromInt(adType);
            boolean isSession = loadedType == AdType.BANNER ||
                    loadedType == AdType.NATIVE ||
                    loadedType == AdType.NATIVE_HTML ||
                    loadedType == AdType.EXTERNAL;
            if (!isSession || (ts - lastShownTimes.get(placement)) <= 250) {
                lastShownTimes.put(placement, ts);
                return;
            }
        }

        clickCounts.put(placement, 0);
        lastClickTouchTimes.put(placement, 0l);

        AdType type = AdType.fromInt(adType);
        if (type != AdType.BANNER &&
                type != AdType.NATIVE &&
                type != AdType.NATIVE_HTML &&
                type != AdType.EXTERNAL) {
            sessionStartTime = ad.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis());
            loadCounts.put(placement, 0);
            loadedFlags.put(placement, false);
        }

        if (!ad.has(EventKeys.SKIP_DISPLAY)) {
            if (listener != null) {
                listener.adDisplayed(ad.optString(EventKeys.AD_UNIT), AdType.fromInt(adType));
            }

            fillAdIdentifiers(ad);
            postEvent(decodeString(4, 12, '\0').intern(), ad);
        }

        lastShownTimes.put(placement, ts);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdRequested(JSONObject ad) {
        postEvent(decodeString(16, 19, '\u0194').intern(), ad);
    }

    /**
     * Adds elapsed time and ad identifiers and dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdStarted(JSONObject ad) {
        putElapsedTime(ad);
        fillAdIdentifiers(ad);
        postEvent(decodeString(35, 12, '\0').intern(), ad);
    }

    /**
     * Adds elapsed time and ad identifiers, shifts the timestamp by 5 ms
     * and posts a delayed event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdPing(final JSONObject ad) {
        putElapsedTime(ad);
        fillAdIdentifiers(ad);

        try {
            if (ad.has(EventKeys.TIMESTAMP)) {
                ad.put(EventKeys.TIMESTAMP, ad.optLong(EventKeys.TIMESTAMP) + 5);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(733, 23, '\ud4cb').intern(), e);
        }

        handler.postDelayed(new SafeRunnable() {
            @Override
            public void safeRun() {
                postEvent(decodeShifted(1, "", false, 121, 9).intern(), ad);
            }
        }, 5);
    }

    /**
     * Refreshes the ad store if stale, drops an empty placement and the proxy flag,
     * and posts the event for dispatch.
     *
     * @param name the name of the event
     * @param ad   the JSONObject describing the ad
     */
    public final void postEvent(String name, JSONObject ad) {
        refreshIfStale();

        if (ad.optString(EventKeys.PLACEMENT, "").equals("")) {
            ad.remove(EventKeys.PLACEMENT);
        }

        ad.remove(EventKeys.PROXY);
        handler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                dispatchEvent(name, ad);
            }
        });
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad event that has taken place
     */
    public final void onAdEvent(JSONObject ad) {
        this.postEvent(decodeString(47, 11, '\0').intern(), ad);
    }

    /**
     * Adds elapsed time and dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdBanner(JSONObject ad) {
        putElapsedTime(ad);
        this.postEvent(decodeString(58, 11, '\0').intern(), ad);
    }

    /**
     * Adds advertiser data and elapsed time and dispatches an event for the ad.
     *
     * @param ad the JSONObject describing an ad for which impression data was received
     */
    public final void onAdImpression(JSONObject ad) {
        fillAdvertiserIds(ad);
        try {
            AdType adType = AdType.fromInt(ad.getInt(EventKeys.AD_TYPE));
            boolean isSession = adType == AdType.BANNER
                    || adType == AdType.NATIVE
                    || adType == AdType.NATIVE_HTML
                    || adType == AdType.EXTERNAL;

            if (!ad.has(EventKeys.ELAPSED_TIME) && !isSession) {
                ad.put(EventKeys.ELAPSED_TIME, ad.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - sessionStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(89, 50, '\u23f6').intern());
        }
        this.postEvent(decodeString(139, 11, '\u49cc').intern(), ad);
    }

    /**
     * Handles a click on an ad, counting non-automatic clicks per placement.
     *
     * @param ad the JSONObject describing an ad that has received a click
     */
    public final void onAdClick(JSONObject ad) {
        JSONObject updatedAd = JsonHelper.copy(ad);
        String placement = ad.optString(EventKeys.PLACEMENT, "");
        boolean auto = ad.optBoolean(EventKeys.AUTO_CLICK);

        if (!auto) {
            Long previousTouchTime = lastClickTouchTimes.get(placement);
            long touchTime = TouchTracker.getInstance().getLastTouch().getTime();

            // a click without a new touch is treated as automatic
            if (previousTouchTime != null && touchTime == previousTouchTime) {
                auto = true;
            }
            lastClickTouchTimes.put(placement, touchTime);
        }

        if (!auto) {
            Integer count = clickCounts.get(placement);
            clickCounts.put(placement, (count == null) ? 1 : (count + 1));
        }

        fillAdIdentifiers(ad);
        fillAdvertiserIds(ad);

        boolean isSession = true;
        try {
            AdType adType = AdType.fromInt(ad.getInt(EventKeys.AD_TYPE));
            isSession = adType == AdType.BANNER
                    || adType == AdType.NATIVE
                    || adType == AdType.NATIVE_HTML
                    || adType == AdType.EXTERNAL;

            if (!ad.has(EventKeys.ELAPSED_TIME) && !isSession) {
                ad.put(EventKeys.ELAPSED_TIME, ad.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - sessionStartTime);
            }

            if (!auto && clickCounts.get(placement) > 1) {
                ad.put(decodeString(150, 8, '\0').intern(), clickCounts.get(placement));
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(158, 49, '\u348e').intern());
        }

        if (ad.optBoolean(EventKeys.PROXY) && !isSession) {
            if (!lastShownTimes.containsKey(placement)) {
                this.onAdLoaded(updatedAd);
            }
        }

        if (!auto) {
            this.postEvent(decodeString(207, 10, '\u3bc4').intern(), ad);
        } else if (ad.has(EventKeys.DESTINATION)) {
            this.postEvent(decodeString(139, 11, '\u49cc').intern(), ad);
        }
    }

    /**
     * Removes a field from the ad and dispatches an event for it.
     *
     * @param ad the JSONObject describing an ad that was closed
     */
    public final void onAdClosed(JSONObject ad) {
        ad.remove(decodeString(217, 9, '\0').intern());
        this.postEvent(decodeString(226, 13, '\0').intern(), ad);
    }

    /**
     * Adds elapsed time and dispatches an event for the ad.
     *
     * @param ad the JSONObject describing an ad that has finished being shown
     */
    public final void onAdFinished(JSONObject ad) {
        try {
            AdType type = AdType.fromInt(ad.getInt(EventKeys.AD_TYPE));
            boolean isSession = type == AdType.BANNER
                    || type == AdType.NATIVE
                    || type == AdType.NATIVE_HTML
                    || type == AdType.EXTERNAL;
            if (!ad.has(EventKeys.ELAPSED_TIME) && !isSession) {
                ad.put(EventKeys.ELAPSED_TIME, ad.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - sessionStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(239, 51, '\0').intern());
        }

        this.postEvent(decodeString(290, 12, '\0').intern(), ad);

    }

    /**
     * Adds elapsed time and dispatches an event for the ad.
     *
     * @param ad the JSONObject describing an ad for which video progression data was received
     */
    public final void onAdVideo(JSONObject ad) {
        try {
            AdType type = AdType.fromInt(ad.getInt(EventKeys.AD_TYPE));
            boolean isSession = type == AdType.BANNER
                    || type == AdType.NATIVE
                    || type == AdType.NATIVE_HTML
                    || type == AdType.EXTERNAL;
            if (!isSession && !ad.has(EventKeys.ELAPSED_TIME)) {
                ad.put(EventKeys.ELAPSED_TIME, ad.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - sessionStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(302, 50, '\0').intern());
        }

        this.postEvent(decodeString(352, 11, '\0').intern(), ad);
    }

    /**
     * Adds elapsed time and dispatches an event for the ad.
     *
     * @param ad the JSONObject describing an ad whose progress is halted due to an error
     */
    public final void onAdError(JSONObject ad) {
        boolean isSession = true;

        try {
            AdType type = AdType.fromInt(ad.getInt(EventKeys.AD_TYPE));
            isSession = type == AdType.BANNER
                    || type == AdType.NATIVE
                    || type == AdType.NATIVE_HTML
                    || type == AdType.EXTERNAL;

            if (!ad.has(EventKeys.ELAPSED_TIME) && !isSession) {
                ad.put(EventKeys.ELAPSED_TIME, ad.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - sessionStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(363, 48, '\u5ac2').intern());
        }

        this.postEvent(decodeString(411, 9, '\u1a33').intern(), ad);
    }

    private void fillAdvertiserIds(JSONObject ad) {
        if (ad.has(EventKeys.DESTINATION) && !ad.has(EventKeys.TARGET_PACKAGE)) {
            try {
                ad.put(EventKeys.TARGET_PACKAGE, AdIds.resolvePackage(ad.optString(EventKeys.DESTINATION)));
            } catch (JSONException e) {
                LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(420, 35, '\ub44e').intern() + e.getLocalizedMessage());
            }
        }

        String advertiserId = ad.optString(EventKeys.TARGET_PACKAGE);
        if (TextUtils.isEmpty(advertiserId)) {
            int idType = ad.optInt(EventKeys.ADVERTISER_ID_TYPE, -1);
            if (idType == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
                advertiserId = ad.optString(EventKeys.ADVERTISER_ID);
            }
        }

        if (!TextUtils.isEmpty(advertiserId)) {
            if (!this.adStore.getPackageScanner().isInstalled(advertiserId)) {
                this.adStore.saveEntry(advertiserId, ad.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()), ad);
                try {
                    ad.put(EventKeys.FIRST_SEEN, true);
                } catch (JSONException e) {
                }

            } else {
                try {
                    ad.put(decodeString(455, 9, '\u9c82').intern(), true);
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(464, 38, '\0').intern() + e.getLocalizedMessage());
                }
            }
        }
    }

    private void refreshIfStale() {
        if (System.currentTimeMillis() - lastRequestTime > retryIntervalMs) {
            lastRequestTime = System.currentTimeMillis();
            this.adStore.loadAll(new ConfigMapListener(this));
        }
    }

    private static void fillAdIdentifiers(JSONObject event) {
        if (event.has(EventKeys.ADVERTISER_ID)) {
            return;
        }
        try {
            // resolve the advertiser from the primary source, falling back to the secondary one
            String adName = event.optString(EventKeys.PRIMARY_SOURCE);
            if (TextUtils.isEmpty(adName)) {
                adName = event.optString(EventKeys.SECONDARY_SOURCE);
            }

            String resolvedPackage = AdIds.resolvePackage(adName);
            if (!TextUtils.isEmpty(resolvedPackage)) {
                event.put(EventKeys.ADVERTISER_ID, resolvedPackage);
                event.put(EventKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
            } else {
                String resolvedAmazonID = AdIds.resolveAmazon(adName);
                if (!TextUtils.isEmpty(resolvedAmazonID)) {
                    event.put(EventKeys.ADVERTISER_ID, resolvedAmazonID);
                    event.put(EventKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
                } else {
                    String resolvedDomain = AdIds.resolveDomain(adName);
                    if (!TextUtils.isEmpty(resolvedDomain)) {
                        event.put(EventKeys.ADVERTISER_ID, resolvedDomain);
                        event.put(EventKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(502, 33, '\ua165').intern(), e);
        }

    }

    /**
     * Handles a dismissed ad, notifies the listener and forgets the placement's last shown time.
     *
     * @param ad the JSONObject describing a dismissed ad
     */
    public final void onAdDismissed(JSONObject ad) {
        String placement = ad.optString(EventKeys.PLACEMENT, "");
        boolean proxy = ad.optBoolean(EventKeys.PROXY);
        if (proxy) {
            if (!lastShownTimes.containsKey(placement)) {
                long now = ad.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis());
                if (now - lastCloseTime > 2000) {
                    this.onAdLoaded(JsonHelper.copy(ad));
                }
            }
        }
        putElapsedTime(ad);
        fillAdIdentifiers(ad);

        if (listener != null) {
            listener.adClosed(ad.optString(EventKeys.AD_UNIT), AdType.fromInt(ad.optInt(EventKeys.AD_TYPE)));
        }

        this.postEvent(decodeString(535, 9, '\0').intern(), ad);
        lastShownTimes.remove(placement);
        lastCloseTime = ad.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Marks the ad's placement as loaded, counts it and dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdCounted(JSONObject ad) {
        String placement;
        int loadCount;
        placement = ad.optString(EventKeys.PLACEMENT, "");
        loadedFlags.put(placement, true);
        Integer count = loadCounts.get(placement);
        loadCount = count == null ? 0 : count;
        loadCounts.put(placement, loadCount += 1);
        Integer c = loadCounts.get(placement);
        if ((c == null ? 0 : c) > 1) {
            this.putLoadCount(ad);
        }
        this.putElapsedTime(ad);
        this.postEvent(decodeString(544, 13, '\uf9c4').intern(), ad);
    }

    /**
     * Adds the load count when it is above one and dispatches an event for the ad.
     *
     * @param ad the JSONObject describing a skipped ad
     */
    public final void onAdSkipped(JSONObject ad) {
        String placement = ad.optString(EventKeys.PLACEMENT, "");
        Integer count = loadCounts.get(placement);
        if ((count == null ? 0 : count) > 1) {
            this.putLoadCount(ad);
        }
        this.putElapsedTime(ad);
        this.postEvent(decodeString(557, 13, '\udab2').intern(), ad);
    }

    /**
     * Counts the ad unless its placement is marked as loaded and dispatches an event for it.
     *
     * @param ad the JSONObject describing an ad
     */
    public final void onAdShown(JSONObject ad) {
        String placement = ad.optString(EventKeys.PLACEMENT, "");
        if (loadedFlags.get(placement) == null || !loadedFlags.get(placement).booleanValue()) {
            loadCounts.put(placement, (loadCounts.get(placement) == null ? 0 : loadCounts.get(placement)) + 1);
        }
        if ((loadCounts.get(placement) == null ? 0 : loadCounts.get(placement)) > 1) {
            this.putLoadCount(ad);
        }
        this.putElapsedTime(ad);
        this.fillAdIdentifiers(ad);
        this.postEvent(decodeString(570, 15, '\uc121').intern(), ad);
    }

    /**
     * Adds elapsed time and dispatches an event for the ad.
     *
     * @param ad the JSONObject describing an ad that has been watched
     */
    public final void onAdWatched(JSONObject ad) {
        this.putElapsedTime(ad);
        this.postEvent(decodeString(585, 11, '\0').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing an ad that is pending display
     */
    public final void onAdPending(JSONObject ad) {
        this.postEvent(decodeString(596, 12, '\0').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdRetried(JSONObject ad) {
        this.postEvent(decodeString(608, 9, '\ua881').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdMuted(JSONObject ad) {
        this.postEvent(decodeString(617, 13, '\u6784').intern(), ad);
    }

    /**
     * Adds advertiser data and dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdUnmuted(JSONObject ad) {
        this.fillAdvertiserIds(ad);
        this.postEvent(decodeString(630, 11, '\0').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdExpired(JSONObject ad) {
        this.postEvent(decodeString(641, 10, '\u06dd').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdRefreshed(JSONObject ad) {
        this.postEvent(decodeString(651, 11, '\0').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdCompleted(JSONObject ad) {
        this.postEvent(decodeString(662, 11, '\u2b7a').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdDetected(JSONObject ad) {
        this.postEvent(decodeString(673, 11, '\0').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdDismissedLater(JSONObject ad) {
        this.postEvent(decodeString(684, 10, '\u3d68').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdTapped(JSONObject ad) {
        this.postEvent(decodeString(694, 11, '\u608e').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdPlayed(JSONObject ad) {
        this.postEvent(decodeString(705, 15, '\0').intern(), ad);
    }

    /**
     * Dispatches an event for the ad.
     *
     * @param ad the JSONObject describing the ad
     */
    public final void onAdReady(JSONObject ad) {
        this.postEvent(decodeString(720, 13, '\0').intern(), ad);
    }

    /**
     * Writes the placement's load count into the ad.
     *
     * @param ad the JSONObject describing a publisher ad
     */
    private void putLoadCount(JSONObject ad) {
        String countKey;
        String placement = ad.optString(EventKeys.PLACEMENT, "");
        int count = 0;
        countKey = decodeString(756, 7, '\0').intern();
        if (loadCounts.get(placement) != null) {
            count = loadCounts.get(placement);
        }
        try {
            ad.put(countKey, count);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(763, 30, '\0').intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Adds the time elapsed since the session start to ads that are not of a session type.
     *
     * @param ad the JSONObject describing the ad
     */
    private void putElapsedTime(JSONObject ad) {
        try {
            if (!ad.has(EventKeys.ELAPSED_TIME)) {
                AdType type = AdType.fromInt(ad.getInt(EventKeys.AD_TYPE));
                boolean isSession = type == AdType.BANNER
                        || type == AdType.NATIVE
                        || type == AdType.NATIVE_HTML
                        || type == AdType.EXTERNAL;
                if (!isSession) {
                    ad.put(EventKeys.ELAPSED_TIME, ad.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - sessionStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(69, 20, '\uab75').intern(), decodeString(793, 13, '\0').intern() + EventKeys.ELAPSED_TIME + decodeString(806, 10, '\0').intern() + e.getLocalizedMessage());
        }
    }

    private static char charTable[];
    private static long xorKey;

    static {
        AdTracker.initCharTable();
    }

    // Decodes a string from the static character table.
    private static String decodeString(int offset, int length, char key) {
        char[] chars = new char[length];

        for (int i = 0; i < length; ++i) {
            chars[i] = (char) (charTable[offset + i] ^ i * xorKey ^ key);
        }

        return new String(chars);
    }

    // Decodes a string by shifting its characters, then optionally rotating and reversing them.
    private static String decodeShifted(int rotation, String source, boolean reverse, int shift, int length) {
        char[] sourceChars = source != null ? source.toCharArray() : null;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (sourceChars[i] + shift);
            chars[i] -= SHIFT_OFFSET;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = chars[length - i - 1];
            }
        } else {
            result = chars;
        }
        return new String(result);
    }

    static void initCharTable() {
        try {
            char[] chars = new char[816];
            ByteBuffer.wrap("".getBytes("")).asCharBuffer().get(chars, 0, 816);
            charTable = chars;
            xorKey = 2797347419427686492L;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
