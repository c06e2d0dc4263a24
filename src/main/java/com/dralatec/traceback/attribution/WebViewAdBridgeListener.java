/*
 * Adapts the untyped IViewAdListener callbacks to WebViewAdBridge: each method casts the web view
 * argument to WebView and the activity argument to Activity, and passes the event JSON and any
 * extra object through unchanged. A value of the wrong type throws ClassCastException before the
 * bridge is reached, while null passes through the casts as null.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IViewAdListener;

import org.json.JSONObject;

final class WebViewAdBridgeListener implements IViewAdListener {
    /**
     * Receives every callback; it is set only by the constructor.
     */
    private WebViewAdBridge delegate;

    WebViewAdBridgeListener(WebViewAdBridge bridge) {
        this.delegate = bridge;
    }

    @Override
    public final void onViewAttached(JSONObject event, Object webView, Object activity) {
        this.delegate.onViewAttached(event, (WebView)webView, (Activity)activity);
    }

    @Override
    public final void onAdClicked(JSONObject event, Object webView, Object extra, Object activity) {
        // The extra argument stays an Object, with no cast, as in the other four-argument
        // callbacks.
        this.delegate.onAdClicked(event, (WebView)webView, extra, (Activity)activity);
    }

    @Override
    public final void onAdDisplayed(JSONObject event, Object webView, Object activity) {
        this.delegate.onAdDisplayed(event, (WebView)webView, (Activity)activity);
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject event, Object webView, Object activity) {
        this.delegate.onAdDisplayedExtra(event, (WebView)webView, (Activity)activity);
    }

    @Override
    public final void onAdClosed(JSONObject event, Object webView, Object activity) {
        this.delegate.onAdClosed(event, (WebView)webView, (Activity)activity);
    }

    @Override
    public final void onAdClickedFromJs(JSONObject event, Object webView, Object extra, Object activity) {
        // Clicks reported from JavaScript go to their own bridge method, not onAdClicked.
        this.delegate.onAdClickedFromJs(event, (WebView)webView, extra, (Activity)activity);
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject event, Object webView, Object extra, Object activity) {
        this.delegate.onWebChromeClientEvent(event, (WebView)webView, extra, (Activity)activity);
    }

    @Override
    public final void onCustomEvent(JSONObject event, Object webView, Object activity) {
        this.delegate.onCustomEvent(event, (WebView)webView, (Activity)activity);
    }
}
