/*
 * Receives messages from the JavaScript bridge of a wrapped WebView and turns them into ad events
 * on the owning WebViewAdapter. Title messages carry a bridge string of the form name?params: the
 * name picks a handler, and the handler decodes the params into JSON before forwarding them.
 * History updates become click events, page clears re-run the owner's visibility check, and page
 * starts are forwarded as a nested chrome-client event. Every handler goes through the owner,
 * which supplies the key for a view through findKey.
 */
package com.dralatec.traceback.attribution;

import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class JsBridgeListener implements WebViewListener {
    private WebViewAdapter owner;
    /**
     * Shared by all instances together with slot; every write stores a sum modulo 128, so both
     * stay within 0 to 127.
     */
    private static int seed = 0;
    private static int slot = 1;

    private static char[] charKey = {};

    JsBridgeListener(WebViewAdapter owner) {
        this.owner = owner;
    }

    /**
     * Splits bridgeData at its first '?'. For "abc?xyz", eventName is "abc" and paramsString is
     * "xyz". bridgeData must contain a '?', or substring(0, -1) throws.
     */
    @Override
    public final void onReceivedTitle(WebView view, String title, String bridgeData) {
        int i = slot + 67;
        seed = i % 128;
        if (!(i % 2 != 0)) {
        }
        // bridge messages have the form name?params
        String eventName = bridgeData.substring(0, bridgeData.indexOf(63));
        // Takes everything after the first '?', so further '?' characters stay inside the params.
        String paramsString = bridgeData.substring(bridgeData.indexOf(63) + 1);
        // An eventName that matches none of the five constants is ignored.
        if (eventName.equals(decryptString(6, '\u4fb1', 0).intern())) {
            handleVisibleEvent(paramsString, view);
        } else if (eventName.equals(decryptString(6, '\0', 6).intern())) {
            handleDisplayedEvent(paramsString, view);
        } else if (eventName.equals(decryptString(6, '\0', 12).intern())) {
            handleClickedEvent(paramsString, view);
        } else if (eventName.equals(decryptString(6, '\0', 18).intern())) {
            handleCustomEvent(paramsString, view);
        } else if (eventName.equals(decryptString(6, '\u8252', 24).intern())) {
            handleErrorEvent(paramsString);
        }
    }

    /**
     * Sends nothing unless the owner's trackClicks is set. With urlPrefixes null or empty, every
     * history update counts as a click.
     */
    @Override
    public final void onHistoryUpdated(WebView view, String url, boolean isReload) {
        if (this.owner.trackClicks) {
            if (this.owner.urlPrefixes != null) {
                int i = slot + 101;
                seed = i % 128;
                if (i % 2 != 0) {
                    boolean empty = this.owner.urlPrefixes.isEmpty();
                    int i2 = 69 / 0;
                }
                // with prefixes set, only matching urls count as clicks
                if (!this.owner.urlPrefixes.isEmpty()) {
                    Iterator it = this.owner.urlPrefixes.iterator();
                    while (it.hasNext()) {
                        int i4 = seed + 1;
                        slot = i4 % 128;
                        // For prefixes ["x", "y"] and url "yz", the first test fails, the second
                        // matches, and exactly one click is sent before the loop breaks.
                        boolean matches = url.startsWith((String) it.next());
                        if (i4 % 2 == 0) {
                            Object[] objArr = null;
                            int length = objArr.length;
                        }
                        if (matches) {
                            sendClickEvent(view, url, isReload);
                            break;
                        }
                    }
                    // Returning here means a url that matches no prefix sends no click and never
                    // reaches the unconditional send below.
                    return;
                }
            }
            // Reached only when urlPrefixes is null or empty.
            sendClickEvent(view, url, isReload);
            int i5 = slot + 87;
            seed = i5 % 128;
            if (!(i5 % 2 == 0)) {
            }
        }
    }

    /**
     * Clearing the page re-runs the owner's visibility check, which can inject the bridge script
     * again.
     */
    @Override
    public final void onPageCleared(WebView view) {
        int i = seed + 57;
        slot = i % 128;
        this.owner.checkVisibility(view);
        if (i % 2 == 0) {
            int i1 = 8 / 0;
        }
        int i2 = slot + 123;
        seed = i2 % 128;
        if (!(i2 % 2 != 0)) {
        }
    }

    private void handleVisibleEvent(String bridgeParams, WebView view) {
        this.owner.checkVisibility(view);
    }

    /**
     * decodeParams returns an empty object rather than null on bad input, so the owner always
     * receives a JSONObject.
     */
    private void handleDisplayedEvent(String bridgeParams, WebView view) {
        this.owner.sendDisplayedEvent(WebViewAdapter.decodeParams(bridgeParams), view, this.owner.findKey(view));
    }

    private void handleCustomEvent(String bridgeParams, WebView view) {
        JSONObject params;
        int i = seed + 67;
        slot = i % 128;
        if ((i % 2 == 0 ? 'c' : 21) != 21) {
            params = WebViewAdapter.decodeParams(bridgeParams);
            params.remove(StringDecoder.EXCLUDED_KEY);
            this.owner.onCustomEvent(params, view, this.owner.findKey(view));
            Object[] objArr = null;
            int length = objArr.length;
            return;
        }
        // EXCLUDED_KEY is stripped before the params reach onCustomEvent.
        params = WebViewAdapter.decodeParams(bridgeParams);
        params.remove(StringDecoder.EXCLUDED_KEY);
        this.owner.onCustomEvent(params, view, this.owner.findKey(view));
    }

    /**
     * The wrapper argument is null when the owner has no primary AdWebView.
     */
    private void handleClickedEvent(String bridgeParams, WebView view) {
        this.owner.onAdClickedFromJs(WebViewAdapter.decodeParams(bridgeParams), view, this.owner.adWrapper != null ? this.owner.adWrapper.getWrapper() : null, this.owner.findKey(view));
    }

    private void handleErrorEvent(String bridgeParams) {
        int i = slot + 43;
        seed = i % 128;
        if (i % 2 != 0) {
        }
        // optString yields an empty string for any missing field, so an error message with absent
        // fields is still logged.
        JSONObject params = WebViewAdapter.decodeParams(bridgeParams);
        ErrorReporter.logMessage(params.optString(decryptString(6, '\u0f77', 30).intern()), params.optString(decryptString(6, '\ub7db', 36).intern()), params.optString(decryptString(6, '\0', 42).intern()), params.optString(decryptString(6, '\ua754', 48).intern()));
    }

    /**
     * Builds the click payload from the url, a fixed source value, the view's original url and,
     * only on reload, a reload flag.
     */
    private void sendClickEvent(WebView view, String url, boolean isReload) {
        JSONObject info = new JSONObject();
        try {
            info.put(StringDecoder.URL_KEY, url);
            info.put(StringDecoder.SOURCE_KEY, decryptString(3, '\u876c', 54).intern());
            info.put(StringDecoder.ORIGINAL_URL_KEY, view.getOriginalUrl());
            if (isReload) {
                int i = seed + 7;
                slot = i % 128;
                int i2 = i % 2;
                info.put(StringDecoder.RELOAD_KEY, true);
                int i3 = seed + 13;
                slot = i3 % 128;
                if (i3 % 2 == 0) {
                }
            }
        } catch (JSONException e) {
            // When a put fails, the error is logged and the click is still forwarded with whatever
            // fields were set before the failure.
            LogUtils.LogError(decryptString(23, '\u2335', 57).intern(), decryptString(27, '\u0b0b', 80).intern() + e.getLocalizedMessage());
        }
        // The click is forwarded after the try block, so it is sent whether or not the JSON was
        // built completely.
        this.owner.onAdClicked(info, view, this.owner.adWrapper != null ? this.owner.adWrapper.getWrapper() : null, this.owner.findKey(view));
        int i5 = slot + 67;
        seed = i5 % 128;
        if (i5 % 2 != 0) {
            int i6 = 48 / 0;
        }
    }

    /**
     * Wraps url and type in an inner object stored under CHROME_EVENT_KEY and passes this listener
     * to the owner.
     */
    @Override
    public final void onPageStarted(WebView view, String url) {
        try {
            JSONObject data = new JSONObject();
            data.put(StringDecoder.CHROME_URL_KEY, url);
            data.put(StringDecoder.CHROME_TYPE_KEY, StringDecoder.CHROME_TYPE_VALUE);
            JSONObject params = new JSONObject();
            params.put(StringDecoder.CHROME_EVENT_KEY, data);
            this.owner.onWebChromeClientEvent(params, view, this, this.owner.findKey(view));
        } catch (Exception e) {
            // Any failure, including one thrown by the owner's handler, is reported through
            // ErrorReporter and ends the call.
            ErrorReporter.logError(decryptString(23, '\u2335', 57).intern(), decryptString(29, '\0', 107).intern(), e, false);
            return;
        }
        int i = seed + 71;
        slot = i % 128;
        if (i % 2 == 0) {
        }
    }

    // Decodes an obfuscated string constant from charKey.
    private static String decryptString(int length, char mask, int offset) {
        // Returns a string of exactly length chars, each built from entries of charKey starting at
        // offset, combined with longKey and mask.
        char[] chars = new char[length];
        int i = seed + 39;
        slot = i % 128;
        int i2 = 0;
        while (i2 < length) {
            int i3 = slot + 19;
            seed = i3 % 128;
            if (i3 % 2 == 0) {
                chars[i2] = (char) (charKey[offset + i2] ^ i2 * longKey ^ mask);
                i2++;
            } else {
                chars[i2] = (char) ((charKey[offset - i2] | i2 - longKey) ^ mask);
                i2 += 24;
            }
            int i4 = seed + 89;
            slot = i4 % 128;
            if (i4 % 2 == 0) {
            }
        }
        return new String(chars);
    }

    /**
     * Used only by decryptString.
     */
    private static long longKey = -6800095089418459467L;
}
