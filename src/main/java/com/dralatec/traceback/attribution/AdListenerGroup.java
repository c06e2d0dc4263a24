/*
 * Sends each IAdListener callback on to every registered listener with the same arguments, so one
 * handler can serve several registrations. The group only grows: listeners can be added but there
 * is no way to remove one.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IAdListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The listener list of the ad-screen handlers (ActivityAdHandler, WindowViewAdHandler,
 * WebViewAdBridge): AdCacheManager adds one listener per registration to a shared handler, and every ad callback
 * of that handler goes to each of them, in the order they were added.
 */
final class AdListenerGroup implements IAdListener {

    /**
     * Copy-on-write: each loop walks a snapshot, so a listener added during a dispatch first
     * receives the next event, and add needs no lock against threads that are dispatching.
     */
    private final List<IAdListener> listeners = new CopyOnWriteArrayList<IAdListener>();

    /**
     * There is no duplicate check, so a listener added twice gets every event twice. A null entry
     * is accepted here, and every later dispatch then throws when it reaches that entry.
     */
    void add(IAdListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onAdDisplayed(JSONObject data, Object view, Object host) {
        // Nothing catches exceptions here: if one listener throws, the loop ends and the listeners
        // after it miss that event.
        for (IAdListener listener : listeners) {
            listener.onAdDisplayed(data, view, host);
        }
    }

    @Override
    public void onAdDisplayedExtra(JSONObject data, Object view, Object host) {
        for (IAdListener listener : listeners) {
            listener.onAdDisplayedExtra(data, view, host);
        }
    }

    @Override
    public void onAdClicked(JSONObject data, Object view, Object extra, Object host) {
        for (IAdListener listener : listeners) {
            listener.onAdClicked(data, view, extra, host);
        }
    }

    @Override
    public void onAdClickedFromJs(JSONObject data, Object view, Object extra, Object host) {
        for (IAdListener listener : listeners) {
            listener.onAdClickedFromJs(data, view, extra, host);
        }
    }

    @Override
    public void onAdClosed(JSONObject data, Object view, Object host) {
        for (IAdListener listener : listeners) {
            listener.onAdClosed(data, view, host);
        }
    }

    @Override
    public void onViewAttached(JSONObject data, Object view, Object host) {
        for (IAdListener listener : listeners) {
            listener.onViewAttached(data, view, host);
        }
    }

    @Override
    public void onWebChromeClientEvent(JSONObject data, Object view, Object event, Object host) {
        for (IAdListener listener : listeners) {
            listener.onWebChromeClientEvent(data, view, event, host);
        }
    }

    @Override
    public void onCustomEvent(JSONObject data, Object view, Object host) {
        for (IAdListener listener : listeners) {
            listener.onCustomEvent(data, view, host);
        }
    }
}
