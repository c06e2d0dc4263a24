/*
 * Connects a Facebook banner AdView to the tracking events: register() handles the ad-displayed
 * and ad-clicked events for a banner WebView, and AdListenerWrapper catches clicks that the
 * AdView's own listener reports. The two event handlers and the wrapper share three maps keyed by
 * the WebView's hex hash code. A display event resets that view's click state and stores its event
 * data. The wrapper later reads that data to build a click event when no click was already sent
 * for the view. setupListeners() and destroy() add and remove view listeners using the same
 * configuration.
 */
package com.dralatec.traceback.integrations.facebook;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookAdIntegration extends BaseFacebookAdListener {

    /**
     * Last displayed event data for each WebView, without its timestamp, used by the wrapper as
     * the base of a click event.
     */
    Map<String, JSONObject> adParams;
    /**
     * Click URL last reported for each WebView; cleared when the view shows a new ad.
     */
    Map<String, String> clickUrls;
    /**
     * WebViews whose click was already sent from the ad-clicked event, so the wrapper's
     * onAdClicked does not send it a second time.
     */
    Set<String> clickedViews;

    FacebookAdIntegration(final DralatecConnector connector) {
        super(connector);

        adParams = new HashMap<String, JSONObject>();
        clickUrls = new HashMap<String, String>();
        clickedViews = new HashSet<String>();
    }

    @Override
    public void setupListeners() {
        // Built the same way as in destroy(), so the listeners removed there match the ones added
        // here.
        setupViewListeners(buildViewConfig());
    }

    @Override
    public void register() {
        // The event name is the base name plus two decoded suffixes, the same suffixes used for
        // the click registration below.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeLiteral('\u5436', 1, 0).intern()
                + decodeLiteral('\0', 14, 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, final Object... callbackParams) {
                // The first callback parameter is cast to WebView, so any other type throws
                // ClassCastException here.
                final WebView webView = (WebView) getParam(0, callbackParams);

                // Finding the AdView and setting its listener is posted to the main thread; the
                // rest of this handler runs on without waiting for it.
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() throws Exception {
                        AdView adView = findAdView(webView);

                        if (adView != null) {
                            AdListener listener = findAdListener(adView);
                            //check if we've already wrapped the listener
                            if (!(listener instanceof AdListenerWrapper)) {

                                // Without the check above, every display on a reused AdView would
                                // wrap the wrapper again and report each click once per layer.
                                AdListenerWrapper wrapper = new AdListenerWrapper(listener, webView);
                                adView.setAdListener(wrapper);
                            }
                        }
                    }
                });

                // Integer.toHexString gives the key, for example a hash code of 255 becomes "ff";
                // two views with the same hash code would share state.
                String viewHashCode = Integer.toHexString(webView.hashCode());

                // The timestamp is dropped so that a later click event built from this copy does
                // not carry the display time.
                JSONObject adParamCopy = getAgent().copyJSONObject(eventData);
                adParamCopy.remove(EVENT_KEY_TIMESTAMP);
                adParams.put(viewHashCode, adParamCopy);

                // A new display starts a new click cycle, so the next click on this reused view is
                // reported again.
                clickUrls.remove(viewHashCode);
                clickedViews.remove(viewHashCode);

                // The entry for this ad hash is replaced, not updated: it is re-stored only when
                // the event carries a final URL, destination URL or advertiser id, otherwise the
                // earlier entry is lost.
                pendingEventData.remove(eventData.optString(EVENT_KEY_AD_HASH));
                if (eventData.has(EVENT_KEY_FINAL_URL)
                        || eventData.has(EVENT_KEY_DESTINATION_URL)
                        || eventData.has(EVENT_KEY_ADVERTISER_ID)) {
                    JSONObject eventCopy = getAgent().copyJSONObject(eventData);
                    eventCopy.remove(EVENT_KEY_TIMESTAMP);
                    pendingEventData.put(eventData.optString(EVENT_KEY_AD_HASH), eventCopy);
                }

                if (pendingEventData.get(eventData.optString(EVENT_KEY_AD_HASH)) != null) {
                    getAgent().copyJSONEntries(eventData,
                            pendingEventData.get(eventData.optString(EVENT_KEY_AD_HASH)));
                }

                // getPlacementId walks up from the WebView on the calling thread, not on the main
                // thread.
                sendEvent(EVENT_AD_DISPLAYED, putAdEventFields(
                        eventData,
                        Advertising.AdType.BANNER,
                        getPlacementId(webView)
                ));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decodeLiteral('\u5436', 1, 0).intern()
                + decodeLiteral('\0', 14, 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject eventData, final Object... callbackParams) {
                final WebView webView = (WebView) getParam(0, callbackParams);

                // optString gives an empty string when the key is absent, so clickUrl is never
                // null.
                String clickUrl = eventData.optString(EVENT_KEY_CLICK_URL);
                String viewHashCode = Integer.toHexString(webView.hashCode());
                // Only non-empty URLs are stored, so an earlier URL for the view survives a click
                // event that has none.
                if (!TextUtils.isEmpty(clickUrl)) {
                    clickUrls.put(viewHashCode, clickUrl);
                }

                // When the URL is rejected, the view is not marked as clicked, which leaves the
                // wrapper's onAdClicked free to report the click.
                if (isUsableAdValue(clickUrl)) {
                    if (pendingEventData.get(eventData.optString(EVENT_KEY_AD_HASH)) != null) {
                        getAgent().copyJSONEntries(eventData,
                                pendingEventData.get(eventData.optString(EVENT_KEY_AD_HASH)));
                    }

                    sendEvent(EVENT_AD_CLICKED, putAdEventFields(
                            eventData,
                            Advertising.AdType.BANNER,
                            getPlacementId(webView)
                    ));

                    clickedViews.add(viewHashCode);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Removes the listeners that setupListeners() added, using the same configuration.
        removeViewListeners(buildViewConfig());
    }

    /**
     * Builds the view configuration for the listeners
     *
     * @return JSONObject The view configurations
     */
    private JSONObject buildViewConfig() {
        // If any put throws, the error is logged and the partly filled config is still returned.
        JSONObject config = new JSONObject();
        try {
            config.put(decodeLiteral('\uaf50', 15, 15).intern(),
                    AdView.class.getName());
            config.put(decodeLiteral('\0', 14, 30).intern(),
                    decodeLiteral('\0', 14, 1).intern());
            config.put(decodeLiteral('\uf628', 10, 44).intern(), getWebViewJs());
            config.put(decodeLiteral('\uc666', 16, 54).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeLiteral('\ua48a', 29, 70).intern(),
                    decodeLiteral('\u3ca2', 29, 99).intern() + e
                            + decodeLiteral('\0', 3, 128).intern()
                            + e.getLocalizedMessage());
        }

        return config;
    }

    /**
     * Find the {@link AdListener} for the {@link AdView}
     *
     * @param adView the {@link AdView}
     * @return AdListener the listener of the view
     */
    AdListener findAdListener(AdView adView) {
        // Tries a direct field of type AdListener first, then a scan of fields filtered by class
        // prefix; any exception is reported and null is returned.
        AdListener listener = null;
        try {
            Field adListenerField = getAgent().getFirstFieldOfType(adView, AdListener.class);

            if (adListenerField != null) {
                listener = (AdListener)adListenerField.get(adView);
            } else {
                ObjectField objectField = getAgent().getObjectField(adView, new ObjectFieldChecker() {
                    @Override
                    public boolean check(ObjectField objectField) {
                        // Exact type equality, so a field declared with a subtype or an
                        // implementing class does not match.
                        return ((objectField.getField().getType()).equals(AdListener.class));
                    }
                }, new FieldGetter() {
                    @Override
                    public Field[] get(Object obj) {
                        return getAgent().getFields(obj, true);
                    }
                }, getClassPrefixesToScan(), 2);
                if (objectField != null) {
                    listener = (AdListener)objectField.getValue();
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeLiteral('\ua48a', 29, 70).intern(),
                    decodeLiteral('\0', 42, 131).intern(),
                    decodeLiteral('\0', 8, 173).intern(),
                    e);
        }

        return listener;
    }

    /**
     * Find the placement id for the {@link WebView}
     *
     * @param webView the WebView for the banner
     * @return placement id
     */
    String getPlacementId(WebView webView) {
        String slotId;

        AdView adView = findAdView(webView);
        if (adView != null) {
            try {
                // NoSuchMethodError is thrown at run time when the AdView class in use has no
                // getPlacementId method; reflection then looks for the value instead.
                slotId = adView.getPlacementId();
            }
            //in case the method is not supported
            catch (NoSuchMethodError e) {
                slotId = findPlacementId(adView);
            }
        } else {
            // With no AdView ancestor, a fixed decoded string is returned in place of a placement
            // id.
            slotId = decodeLiteral('\0', 5, 181).intern();
        }

        return slotId;
    }

    /**
     * Find the placement id among the String fields of the {@link AdView}
     *
     * @param adView the {@link AdView}
     * @return placement id, or null if none is found
     */
    String findPlacementId(AdView adView) {
        // The first field accepted by StringFieldChecker, read through AdapterFieldGetter, is
        // taken as the placement id.
        ObjectField objectField = getAgent().getObjectField(adView, new StringFieldChecker(this),
                new AdapterFieldGetter(this), getClassPrefixesToScan(), 2);

        return objectField == null ? null : (String) objectField.getValue();
    }

    /**
     * Find the {@link AdView} for the {@link WebView}
     *
     * @param webView the {@link WebView} of the banner
     *
     * @return the {@link AdView} for the banner
     */
    private static AdView findAdView(WebView webView) {
        // Stops at the WebView itself or its nearest AdView ancestor; a parent that is not a View,
        // such as the window root, ends the walk with null.
        View currentView = webView;

        /*************************************************************************
         * Walk up the tree of views until an AdView is found
         *************************************************************************/
        AdView adView = null;
        while (currentView != null) {
            if (currentView instanceof AdView) {
                break;
            } else {
                currentView = currentView.getParent() instanceof View ? (View)currentView.getParent() : null;
            }
        }

        if (currentView instanceof AdView) {
            adView = (AdView)currentView;
        }

        return adView;
    }

    /**
     * Forwards every callback to the original listener when there is one, and adds a click report
     * in onAdClicked. The WebView is held weakly so this listener does not keep it alive; once it
     * is collected, clicks are no longer reported.
     */
    final class AdListenerWrapper implements AdListener {
        private AdListener delegate;
        WeakReference<WebView> webViewRef;

        AdListenerWrapper(AdListener delegate, WebView webView) {
            this.delegate = delegate;
            this.webViewRef = new WeakReference<WebView>(webView);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            if (delegate != null) {
                delegate.onError(ad, error);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // The click report is handed to onCallbackReceived before the original listener's
            // onAdClicked is called.
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    WebView webView = webViewRef.get();

                    if (webView != null) {
                        String viewHashCode = Integer.toHexString(webView.hashCode());

                        if (!clickedViews.contains(viewHashCode)) {
                            // When the stored URL passes isDecodedAdUrl, it is only cleared and no
                            // event is sent.
                            if (isDecodedAdUrl(clickUrls.get(viewHashCode))) {
                                clickUrls.remove(viewHashCode);
                            } else {
                                JSONObject eventData = getAgent().copyJSONObject(adParams.get(viewHashCode));
                                try {
                                    // JSONObject.put with a null value removes the key, so a view
                                    // without a stored URL gets no click URL entry.
                                    eventData.put(EVENT_KEY_CLICK_SOURCE, decodeTableLiteral(127, null, null, "").intern());
                                    eventData.put(EVENT_KEY_CLICK_URL, clickUrls.get(viewHashCode));
                                } catch (JSONException ignored) {}

                                if (pendingEventData.get(eventData.optString(EVENT_KEY_AD_HASH)) != null) {
                                    getAgent().copyJSONEntries(eventData,
                                            pendingEventData.get(eventData.optString(EVENT_KEY_AD_HASH)));
                                }

                                sendEvent(EVENT_AD_CLICKED,
                                        putAdEventFields(eventData, Advertising.AdType.BANNER, getPlacementId(webView)));
                            }
                        }
                    }
                }
            }, true);

            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }
    }

    private static long literalKey = -1990102585762335064L;
    private static char[] encodedLiterals = {};

    /**
     * Builds a string of the given length; each char is the stored char at field plus index, XORed
     * with param and with index times literalKey, truncated to 16 bits.
     */
    private static String decodeLiteral(char param, int result, int field) {
        char[] values = new char[result];
        for (int init = 0; init < result; init++) {
            values[init]  = (char) (encodedLiterals[field + init] ^ param ^ init * literalKey);
        }
        return new String(values);
    }

    private static int tableShift = 254;
    private static char[] tableChars = {'\u015f', '\u016a'};
    private static boolean useCharInput = true;
    private static boolean useByteInput = true;

    /**
     * Decodes a literal by looking up each input value, in reverse order, in the lookup table.
     */
    private static String decodeTableLiteral(int offset, int[] codes, String chars, String bytes) {
        try {
            byte[] byteValues = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charValues = chars != null ? chars.toCharArray() : null;
            char[] table = tableChars;
            int shift = tableShift;
            char[] decoded;
            // Byte input is checked first, then char input, then int codes. The byte path adds the
            // offset to each value and the others subtract it; the result is a table index, and
            // shift is subtracted from the char found there.
            if (useByteInput) {
                int length = byteValues.length;
                decoded = new char[length];
                for (int index = 0; index < length; index++) {
                    // Inputs are read from the end, so for an input of length 3, decoded[0] comes
                    // from the input at index 2; ISO-8859-1 bytes are signed in Java.
                    decoded[index] = (char) (table[byteValues[length - 1 - index] + offset] - shift);
                }
            } else if (useCharInput) {
                int length = charValues.length;
                decoded = new char[length];
                for (int index = 0; index < length; index++) {
                    decoded[index] = (char) (table[charValues[length - 1 - index] - offset] - shift);
                }
            } else {
                int length = codes.length;
                decoded = new char[length];
                for (int index = 0; index < length; index++) {
                    decoded[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
                }
            }
            return new String(decoded);
        } catch (Throwable thrown) {
            // Any failure, including the checked UnsupportedEncodingException, is rethrown as is,
            // not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

}
