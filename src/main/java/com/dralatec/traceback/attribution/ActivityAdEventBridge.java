/*
 * Turns each activity-hosted ad callback into a connector event by calling the connector's
 * notifyRegisteredEvent with a matching event constant, the stored placement, the extras and the
 * arguments cast to WebView and Activity. The two click callbacks report under the same clicked
 * constant, and the chrome-client callback also passes its third argument along. The
 * three-argument callbacks pass only the extras, the web view and the activity. No state changes
 * after construction, so one bridge can serve any number of callbacks.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;

import org.json.JSONObject;

final class ActivityAdEventBridge implements IActivityAdListener {

    private AbstractAdConnector connector;
    /**
     * Placement label set once at construction and attached to every event this bridge reports.
     */
    private String placement;

    ActivityAdEventBridge(AbstractAdConnector connector, String placement) {
        this.connector = connector;
        this.placement = placement;
    }

    @Override
    public final void onAdClicked(JSONObject extras, Object webView, Object trackingInfo, Object activity) {
        // A web view or activity of another type throws ClassCastException here, on the caller's
        // thread, before the connector is reached. A null passes the cast unchanged.
        connector.notifyRegisteredEvent(connector.EVENT_INTG_AD_CLICKED, this.placement, extras, (WebView) webView, trackingInfo, (Activity) activity);
    }

    @Override
    public final void onAdClickedFromJs(JSONObject extras, Object webView, Object autoTarget, Object activity) {
        // Reported under the same clicked constant as onAdClicked. The script-side third argument
        // takes the place of the tracking info.
        connector.notifyRegisteredEvent(connector.EVENT_INTG_AD_CLICKED, this.placement, extras, (WebView) webView, autoTarget, (Activity) activity);
    }

    @Override
    public final void onAdClosed(JSONObject extras, Object webView, Object activity) {
        // Closed, displayed, extra-display, custom and attached events all use this shorter form,
        // with no value between the web view and the activity.
        connector.notifyRegisteredEvent(connector.EVENT_INTG_AD_CLOSED, this.placement, extras, (WebView) webView, (Activity) activity);
    }

    @Override
    public final void onAdDisplayed(JSONObject extras, Object webView, Object activity) {
        connector.notifyRegisteredEvent(connector.EVENT_INTG_AD_DISPLAYED, this.placement, extras, (WebView) webView, (Activity) activity);
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject extras, Object webView, Object activity) {
        connector.notifyRegisteredEvent(connector.EVENT_INTG_AD_DISPLAYED_EXTRA, this.placement, extras, (WebView) webView, (Activity) activity);
    }

    @Override
    public final void onCustomEvent(JSONObject extras, Object webView, Object activity) {
        connector.notifyRegisteredEvent(connector.EVENT_CUSTOM, this.placement, extras, (WebView) webView, (Activity) activity);
    }

    @Override
    public final void onViewAttached(JSONObject extras, Object webView, Object activity) {
        connector.notifyRegisteredEvent(connector.EVENT_INTG_WEBVIEW_ATTACHED, this.placement, extras, (WebView) webView, (Activity) activity);
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject extras, Object webView, Object trackingInfo, Object activity) {
        // Like the two click callbacks, chrome-client events carry their third argument between
        // the web view and the activity.
        connector.notifyRegisteredEvent(connector.EVENT_WEB_CHROME_CLIENT, this.placement, extras, (WebView) webView, trackingInfo, (Activity) activity);
    }
}
