/*
 * Turns each window-view-hosted ad callback into a connector event by calling the connector's
 * notifyRegisteredEvent with a matching event constant, the stored placement, the extras and the
 * arguments cast to WebView and View. The two click callbacks report under the same clicked
 * constant, and the chrome-client callback also passes its third argument along. The
 * three-argument callbacks pass only the extras, the web view and the window view. No state
 * changes after construction, so one bridge can serve any number of callbacks.
 */
package com.dralatec.traceback.attribution;

import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IWindowViewAdListener;

import org.json.JSONObject;

final class WindowViewAdEventBridge implements IWindowViewAdListener {

    private AbstractAdConnector connector;
    /**
     * Placement label set once at construction and attached to every event this bridge reports.
     */
    private String placement;

    WindowViewAdEventBridge(AbstractAdConnector connector, String placement) {
        this.connector = connector;
        this.placement = placement;
    }

    @Override
    public final void onAdClicked(JSONObject extras, Object webView, Object trackingInfo, Object windowView) {
        // A web view or window view of another type throws ClassCastException here, on the
        // caller's thread, before the connector is reached. A null passes the cast unchanged.
        connector.notifyRegisteredEvent(connector.EVENT_INTG_AD_CLICKED, this.placement, extras, (WebView) webView, trackingInfo, (View) windowView);
    }

    @Override
    public final void onAdClickedFromJs(JSONObject extras, Object webView, Object autoTarget, Object windowView) {
        // Reported under the same clicked constant as onAdClicked. The script-side third argument
        // takes the place of the tracking info.
        connector.notifyRegisteredEvent(connector.EVENT_INTG_AD_CLICKED, this.placement, extras, (WebView) webView, autoTarget, (View) windowView);
    }

    @Override
    public final void onAdClosed(JSONObject extras, Object webView, Object windowView) {
        // Closed, displayed, extra-display, custom and attached events all use this shorter form,
        // with no value between the web view and the window view.
        connector.notifyRegisteredEvent(connector.EVENT_INTG_AD_CLOSED, this.placement, extras, (WebView) webView, (View) windowView);
    }

    @Override
    public final void onAdDisplayed(JSONObject extras, Object webView, Object windowView) {
        connector.notifyRegisteredEvent(connector.EVENT_INTG_AD_DISPLAYED, this.placement, extras, (WebView) webView, (View) windowView);
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject extras, Object webView, Object windowView) {
        connector.notifyRegisteredEvent(connector.EVENT_INTG_AD_DISPLAYED_EXTRA, this.placement, extras, (WebView) webView, (View) windowView);
    }

    @Override
    public final void onCustomEvent(JSONObject extras, Object webView, Object windowView) {
        connector.notifyRegisteredEvent(connector.EVENT_CUSTOM, this.placement, extras, (WebView) webView, (View) windowView);
    }

    @Override
    public final void onViewAttached(JSONObject extras, Object webView, Object windowView) {
        connector.notifyRegisteredEvent(connector.EVENT_INTG_WEBVIEW_ATTACHED, this.placement, extras, (WebView) webView, (View) windowView);
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject extras, Object webView, Object trackingInfo, Object windowView) {
        // Like the two click callbacks, chrome-client events carry their third argument between
        // the web view and the window view.
        connector.notifyRegisteredEvent(connector.EVENT_WEB_CHROME_CLIENT, this.placement, extras, (WebView) webView, trackingInfo, (View) windowView);
    }
}
