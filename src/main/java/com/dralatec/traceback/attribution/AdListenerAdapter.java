/*
 * Adds the ad key and an ID set to each ad event's JSON payload, logs the event at debug level,
 * and then forwards it to the listener given through setListener. Subclasses supply getKey, which
 * turns the event's key object into the string stored in the payload. When no listener has been
 * set, events go to a built-in listener that does nothing, so events may be fired before
 * setListener or without it.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdListenerAdapter<K, T> implements IAdListener<K, T> {
    private IAdListener<K, T> listener;
    /**
     * Target for events while listener is null, so the forwarding step needs no other null
     * handling.
     */
    private IAdListener<K, T> defaultListener = new IAdListener<K, T>() {
        @Override
        public final void onAdDisplayed(JSONObject data, K ad, T key) {}

        @Override
        public final void onAdDisplayedExtra(JSONObject data, K ad, T key) {}

        @Override
        public final void onAdClickedFromJs(JSONObject data, K ad, Object event, T key) {}

        @Override
        public final void onAdClicked(JSONObject data, K ad, Object event, T key) {}

        @Override
        public final void onAdClosed(JSONObject data, K ad, T key) {}

        @Override
        public final void onViewAttached(JSONObject data, K ad, T key) {}

        @Override
        public final void onWebChromeClientEvent(JSONObject data, K ad, Object event, T key) {}

        @Override
        public final void onCustomEvent(JSONObject data, K ad, T key) {}
    };

    /**
     * May be called at any time, and the next event goes to whatever listener is set then; passing
     * null switches back to the no-op listener.
     */
    public final void setListener(IAdListener<K, T> listener) {
        this.listener = listener;
    }

    @Override
    public void onAdDisplayed(JSONObject data, K ad, final T key) {
        // Every event method follows this order: the payload is filled in first so that both the
        // log line and the forwarded listener see the key and IDs. The object passed in is
        // modified, and that same reference is forwarded.
        data = addAdInfo(data, key);
        logEvent(decode(13, 0, '\u0186').intern(), data);
        (listener != null ? listener : defaultListener).onAdDisplayed(data, ad, key);
    }

    @Override
    public void onAdDisplayedExtra(JSONObject data, K ad, final T key) {
        data = addAdInfo(data, key);
        logEvent(decode(19, 13, '\0').intern(), data);
        (listener != null ? listener : defaultListener).onAdDisplayedExtra(data, ad, key);
    }

    @Override
    public void onAdClickedFromJs(JSONObject data, K ad, Object event, T key) {
        data = addAdInfo(data, key);
        logEvent(decode(11, 32, '\u25ae').intern(), data);
        (listener != null ? listener : defaultListener).onAdClickedFromJs(data, ad, event, key);
    }

    @Override
    public void onAdClicked(JSONObject data, K ad, Object event, T key) {
        data = addAdInfo(data, key);
        logEvent(decode(19, 43, '\uf888').intern(), data);
        (listener != null ? listener : defaultListener).onAdClicked(data, ad, event, key);
    }

    @Override
    public void onAdClosed(JSONObject data, K ad, T key) {
        data = addAdInfo(data, key);
        logEvent(decode(9, 62, '\ue0bf').intern(), data);
        (listener != null ? listener : defaultListener).onAdClosed(data, ad, key);
    }

    /**
     * Called by addAdInfo only when the payload has no key entry yet.
     */
    protected abstract String getKey(T key);

    @Override
    public void onViewAttached(JSONObject data, K ad, T key) {
        data = addAdInfo(data, key);
        logEvent(decode(14, 71, '\0').intern(), data);
        (listener != null ? listener : defaultListener).onViewAttached(data, ad, key);
    }

    @Override
    public void onWebChromeClientEvent(JSONObject data, K ad, Object event, T key) {
        data = addAdInfo(data, key);
        logEvent(decode(10, 85, '\0').intern(), data);
        (listener != null ? listener : defaultListener).onWebChromeClientEvent(data, ad, event, key);
    }

    @Override
    public void onCustomEvent(JSONObject data, K ad, T key) {
        data = addAdInfo(data, key);
        logEvent(decode(13, 95, '\u908f').intern(), data);
        (listener != null ? listener : defaultListener).onCustomEvent(data, ad, key);
    }

    /**
     * The message joins the runtime class name, a decoded separator and the event name; getClass()
     * reports the concrete subclass, so the log shows which adapter produced each event.
     */
    private void logEvent(String event, JSONObject data) {
        LogUtils.LogDebug(decode(21, 108, '\0').intern(),
                getClass().getName() + decode(3, 129, '\ucb7e').intern() + event, data);
    }

    /**
     * data must be non-null. Values already in the payload are kept, so a key set by the caller
     * wins over getKey. On JSONException the error is logged and data is returned with whatever
     * was put before the failure.
     */
    private JSONObject addAdInfo(JSONObject data, T key) {
        try {
            if (!data.has(JsonKeys.KEY)) {
                data.put(JsonKeys.KEY, getKey(key));
            }
            if (!data.has(JsonKeys.IDS)) {
                data.put(JsonKeys.IDS, AdIds.getIds());
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(21, 108, '\0').intern(), decode(25, 132, '\u1da7').intern(), e);
        }
        return data;
    }

    // Encoded string table and key used by decode()
    private static char[] encodedChars = {};
    private static long decodeKey = -5876381964853132432L;

    /**
     * Each output char is encodedChars[offset + i] XOR i * decodeKey XOR mask, computed in long;
     * the cast to char keeps only the low 16 bits.
     */
    private static String decode(int length, int offset, char mask) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
            index++;
        }
        return new String(chars);
    }
}
