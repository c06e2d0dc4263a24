/*
 * Tracks a set of ad WebViews, wrapping each in an AdWebView that has its own JsBridgeListener,
 * and turns their bridge and layout activity into ad events. init stores the settings, and
 * attachWebView or attachAll register views. The first view attached becomes the primary wrapper
 * returned by getWebView. Layout changes and bridge callbacks lead to checkVisibility, which
 * injects the bridge script when injection is enabled. Displayed events gain an attached flag
 * before going to the parent adapter, and clear detaches every view and listener. Subclasses
 * supply findKey to map a view to the key sent with each event.
 */
package com.dralatec.traceback.attribution;

import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewAdapter<T> extends AdListenerAdapter implements View.OnLayoutChangeListener {
    static int seed = 0;
    static int slot = 1;
    /**
     * Set by setName and returned by getKey; null until setName is called.
     */
    private String placement;
    private boolean debugMode, injectScript;
    /**
     * The first attached view's wrapper, read by the listeners when they report clicks; null
     * before any attach and after clear.
     */
    AdWebView adWrapper;
    private ScriptInjector scriptInjector;
    boolean trackClicks;
    List<String> urlPrefixes;
    /**
     * Weak keys allow a WebView to be garbage-collected even while it is still tracked.
     */
    private Map<WebView, AdWebView> viewStates = new WeakHashMap<>();
    /**
     * Holds one listener per attached view; clear removes every listener from every wrapper.
     */
    private List<WebViewListener> listeners = new ArrayList<>();

    /**
     * Passes the ad on as a WebView so the attached flag is added in sendDisplayedEvent.
     */
    @Override
    public void onAdDisplayed(JSONObject info, Object ad, Object key) {
        int i = seed + 9;
        slot = i % 128;
        if (i % 2 != 0) {
        }
        sendDisplayedEvent(info, (WebView) ad, (T) key);
        int i2 = seed + 23;
        slot = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public void onAdDisplayedExtra(JSONObject info, Object ad, Object key) {
        int i = slot + 91;
        seed = i % 128;
        if (i % 2 == 0) {
        }
        // EXCLUDED_KEY is dropped before the parent sees the extra info.
        info.remove(StringDecoder.EXCLUDED_KEY);
        super.onAdDisplayedExtra(info, (WebView) ad, key);
        int i2 = slot + 121;
        seed = i2 % 128;
        if (i2 % 2 == 0) {
        }
    }

    /**
     * Should run before views are attached. Until it does, injectScript is false, so the
     * visibility check that attachWebView makes at once injects nothing.
     */
    final void init(String jsProxyName, String jsBridgeScript, List<String> urlBaseList, boolean injectScript, boolean isDebugMode, boolean trackClicks) {
        this.injectScript = injectScript;
        this.debugMode = isDebugMode;
        this.scriptInjector = new ScriptInjector(jsBridgeScript, jsProxyName);
        this.trackClicks = trackClicks;
        this.urlPrefixes = urlBaseList;
        int i = seed + 99;
        slot = i % 128;
        if (i % 2 == 0) {
        }
    }

    /**
     * Detaches the layout listener and all JsBridgeListeners from each tracked view before
     * clearing the collections, because the view-to-wrapper map is needed for the removal.
     */
    public final void clear() {
        Iterator it;
        int i = slot + 39;
        seed = i % 128;
        if (i % 2 != 0) {
            it = this.viewStates.keySet().iterator();
            Object[] objArr = null;
            int length = objArr.length;
        } else {
            it = this.viewStates.keySet().iterator();
        }
        while (it.hasNext()) {
            int i2 = seed + 65;
            slot = i2 % 128;
            WebView webView = (WebView) it.next();
            webView.removeOnLayoutChangeListener(this);
            AdWebView aw = this.viewStates.get(webView);
            Iterator<WebViewListener> it2 = this.listeners.iterator();
            if (i2 % 2 == 0) {
                Object[] objArr = null;
                int length = objArr.length;
            }
            while (it2.hasNext()) {
                int i3 = slot + 31;
                seed = i3 % 128;
                if (i3 % 2 != 0) {
                }
                // Each wrapper is asked to remove every listener in the list, not only the one
                // added for it.
                aw.removeListener(it2.next());
            }
        }
        this.listeners.clear();
        this.adWrapper = null;
        this.viewStates.clear();
    }

    /**
     * Returns null when no view has been attached or after clear.
     */
    public final WebView getWebView() {
        if (this.adWrapper != null) {
            int i = seed + 99;
            slot = i % 128;
            if (i % 2 == 0) {
            }
            return this.adWrapper.getWebView();
        }
        int i2 = seed + 121;
        slot = i2 % 128;
        if (i2 % 2 == 0) {
        }
        return null;
    }

    /**
     * Ignores null and already tracked views, so attaching the same view twice adds no second
     * listener.
     */
    public final void attachWebView(WebView webView) {
        int i = seed + 77;
        slot = i % 128;
        if (i % 2 != 0) {
        }
        if (webView != null && !this.viewStates.containsKey(webView)) {
            AdWebView awNew = AdWebView.create(webView, decryptString("").intern(), this.debugMode);
            // the first attached view becomes the primary wrapper
            if (this.adWrapper == null) {
                int i2 = slot + 123;
                seed = i2 % 128;
                this.adWrapper = awNew;
                if (i2 % 2 != 0) {
                    Object[] objArr = null;
                    int length = objArr.length;
                }
            }
            this.viewStates.put(webView, awNew);
            // Each view gets its own listener, all sharing this adapter as owner.
            JsBridgeListener jsBridgeListener = new JsBridgeListener(this);
            this.listeners.add(jsBridgeListener);
            awNew.addListener(jsBridgeListener);
            // The visibility check runs right away, then again on each layout change once the
            // layout listener is added below.
            checkVisibility(webView);
            webView.addOnLayoutChangeListener(this);
        }
    }

    /**
     * Only layout changes of tracked WebViews trigger a visibility check; anything thrown is
     * logged and swallowed.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean untracked;
        int i = seed + 81;
        slot = i % 128;
        if (i % 2 != 0) {
        }
        try {
            if ((v instanceof WebView ? 'X' : 31) == 'X') {
                int i2 = slot + 21;
                seed = i2 % 128;
                if (i2 % 2 != 0) {
                }
                WebView webView = (WebView) v;
                if (this.viewStates.containsKey(webView)) {
                    untracked = false;
                } else {
                    untracked = true;
                }
                if (!untracked) {
                    checkVisibility(webView);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.logError(decryptString("").intern(), decryptString("").intern(), t, false);
            return;
        }
        int i3 = seed + 33;
        slot = i3 % 128;
        if (i3 % 2 == 0) {
        }
    }

    /**
     * A null list is ignored; each element goes through attachWebView, so null entries and
     * duplicates are skipped.
     */
    public final void attachAll(List<WebView> webViewList) {
        int i = slot + 119;
        seed = i % 128;
        if (i % 2 != 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
        if (webViewList == null) {
            return;
        }
        Iterator<WebView> iter = webViewList.iterator();
        while (iter.hasNext()) {
            int i3 = seed + 81;
            slot = i3 % 128;
            if (i3 % 2 == 0) {
            }
            attachWebView(iter.next());
        }
    }

    /**
     * When injectScript is set, view must be tracked, because the wrapper looked up here is used
     * without a null check.
     */
    final void checkVisibility(WebView view) {
        AdWebView adWebView;
        int i = seed + 35;
        slot = i % 128;
        if (i % 2 == 0) {
            adWebView = this.viewStates.get(view);
            int i1 = 99 / 0;
        } else {
            adWebView = this.viewStates.get(view);
        }
        // With injection disabled, nothing more happens.
        if (!this.injectScript) {
            return;
        }
        // The script is injected only when the wrapper's isInjected returns true.
        if (adWebView.isInjected()) {
            int i2 = seed + 81;
            slot = i2 % 128;
            if (i2 % 2 == 0) {
            }
            this.scriptInjector.inject(view);
            int i3 = seed + 99;
            slot = i3 % 128;
            int i4 = i3 % 2;
        }
    }

    abstract T findKey(WebView webView);

    /**
     * Returns parsed JSON only when params starts with the expected prefix and URL-decodes to a
     * non-empty string. Every other case, including a decoding or parse error, yields an empty
     * JSONObject, never null.
     */
    static JSONObject decodeParams(String params) {
        String decoded;
        int i = slot + 75;
        seed = i % 128;
        int i2 = i % 2;
        try {
            if (params.startsWith(decryptString("").intern())) {
                int i3 = seed + 53;
                slot = i3 % 128;
                if (i3 % 2 != 0) {
                    decoded = URLDecoder.decode(params.substring(1), decryptString("").intern());
                } else {
                    decoded = URLDecoder.decode(params.substring(0), decryptString("").intern());
                }
                if (!TextUtils.isEmpty(decoded)) {
                    return new JSONObject(decoded);
                }
            }
        } catch (Exception e) {
            // The error is logged, and callers receive an empty object instead of an exception.
            LogUtils.LogError(decryptString("").intern(), decryptString("").intern(), e);
            return new JSONObject();
        }
        int i5 = slot + 85;
        seed = i5 % 128;
        int i6 = i5 % 2;
        return new JSONObject();
    }

    public final void setName(String placement) {
        int i = slot + 3;
        seed = i % 128;
        this.placement = placement;
        if (i % 2 != 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
    }

    /**
     * Ignores its argument and returns the name from setName.
     */
    @Override
    public final String getKey(Object key) {
        int i = slot + 85;
        seed = i % 128;
        if (i % 2 != 0) {
        }
        String str = this.placement;
        int i2 = seed + 81;
        slot = i2 % 128;
        if (i2 % 2 == 0) {
        }
        return str;
    }

    /**
     * Adds the attached flag, true when the view has a window token, before passing the event on.
     * A null ad skips the flag.
     */
    public final void sendDisplayedEvent(JSONObject info, WebView ad, T key) {
        boolean attached;
        int i = seed + 111;
        slot = i % 128;
        if (i % 2 == 0) {
            Object[] objArr = null;
            int length = objArr.length;
        }
        if (ad == null) {
            super.onAdDisplayed(info, ad, key);
            return;
        }
        int i2 = seed + 19;
        slot = i2 % 128;
        try {
            if (i2 % 2 != 0) {
                attached = ad.getWindowToken() != null;
            } else {
                IBinder windowToken = ad.getWindowToken();
                Object[] objArr = null;
                int length = objArr.length;
                attached = windowToken != null;
            }
            // A failed put leaves info unchanged.
            info.put(StringDecoder.ATTACHED_KEY, attached);
        } catch (JSONException e) {
            // the event is forwarded without the flag
        }
        super.onAdDisplayed(info, ad, key);
    }

    // Decodes an obfuscated string constant.
    private static String decryptString(String inputString) {
        // The first character of inputString is the key for that string, so the output is one
        // character shorter than the input.
        char[] inputChars;
        int i = seed + 111;
        slot = i % 128;
        if (i % 2 == 0) {
        }
        if (inputString != null) {
            int i2 = seed + 71;
            slot = i2 % 128;
            inputChars = inputString.toCharArray();
            if (i2 % 2 == 0) {
                int i3 = 57 / 0;
            }
        } else {
            inputChars = null;
        }
        char key = inputChars[0];
        char[] outputChars = new char[inputChars.length - 1];
        for (int i5 = 1; i5 < inputChars.length; i5++) {
            int i6 = seed + 69;
            slot = i6 % 128;
            int i7 = i6 % 2;
            // The char at index n is XORed with n times the key and with xorKey.
            outputChars[i5 - 1] = (char) (inputChars[i5] ^ i5 * key ^ xorKey);
        }
        return new String(outputChars);
    }

    private static long xorKey = -6143402428947831848L;
}
