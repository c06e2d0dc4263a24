package com.dralatec.traceback;

import org.json.JSONObject;

/** Ad events of a view K shown in a host T (an Activity or a window view). */
public interface IAdListener<K, T> {
    /**
     * The raw subinterfaces (IActivityAdListener, IViewAdListener, IWindowViewAdListener) erase K
     * and T to Object, which is why their implementations take Object view and host.
     */
    void onAdDisplayed(JSONObject data, K view, T host);

    void onAdDisplayedExtra(JSONObject data, K view, T host);

    void onAdClicked(JSONObject data, K view, Object extra, T host);

    void onAdClickedFromJs(JSONObject data, K view, Object extra, T host);

    void onAdClosed(JSONObject data, K view, T host);

    void onViewAttached(JSONObject data, K view, T host);

    void onWebChromeClientEvent(JSONObject data, K view, Object event, T host);

    void onCustomEvent(JSONObject data, K view, T host);
}
