/*
 * Turns view-ad listener callbacks into events on the owning connector. Each callback casts its
 * untyped view and activity to View and Activity, then calls owner.notifyRegisteredEvent with a
 * fixed event constant and the adTag given at construction. Callbacks that carry an extra value
 * use the six-argument form, and the rest use five. One forwarder serves one ad tag, so every
 * event it emits is labelled with that tag.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;

import com.dralatec.traceback.IViewAdListener;

import org.json.JSONObject;

final class AdEventForwarder implements IViewAdListener {

    private AbstractAdConnector owner;
    private String adTag;

    AdEventForwarder(AbstractAdConnector owner, String adTag) {
        this.owner = owner;
        this.adTag = adTag;
    }

    @Override
    public final void onAdClickedFromJs(JSONObject adData, Object view, Object extra, Object activity) {
        // The casts throw ClassCastException if the caller passes anything but a View and an
        // Activity; null passes through unchanged.
        // JS clicks are reported under the same event name as native clicks, so the owner cannot
        // tell the two apart from the name alone.
        owner.notifyRegisteredEvent(owner.EVENT_INTG_AD_CLICKED, adTag, adData, (android.view.View) view, extra, (Activity) activity);
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject adData, Object view, Object extra, Object activity) {
        // Web chrome client events keep their extra value and get their own event constant,
        // separate from the click events.
        owner.notifyRegisteredEvent(owner.EVENT_WEB_CHROME_CLIENT, adTag, adData, (android.view.View) view, extra, (Activity) activity);
    }

    @Override
    public final void onAdClicked(JSONObject adData, Object view, Object extra, Object activity) {
        owner.notifyRegisteredEvent(owner.EVENT_INTG_AD_CLICKED, adTag, adData, (android.view.View) view, extra, (Activity) activity);
    }

    @Override
    public final void onAdClosed(JSONObject adData, Object view, Object activity) {
        // Close, display, attach and custom events carry no extra value, so they use the
        // five-argument notifyRegisteredEvent.
        owner.notifyRegisteredEvent(owner.EVENT_INTG_AD_CLOSED, adTag, adData, (android.view.View) view, (Activity) activity);
    }

    @Override
    public final void onAdDisplayed(JSONObject adData, Object view, Object activity) {
        owner.notifyRegisteredEvent(owner.EVENT_INTG_AD_DISPLAYED, adTag, adData, (android.view.View) view, (Activity) activity);
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject adData, Object view, Object activity) {
        // Kept under a separate constant from onAdDisplayed, so the owner can tell the two kinds
        // of display apart.
        owner.notifyRegisteredEvent(owner.EVENT_INTG_AD_DISPLAYED_EXTRA, adTag, adData, (android.view.View) view, (Activity) activity);
    }

    @Override
    public final void onViewAttached(JSONObject adData, Object view, Object activity) {
        // A view attachment is reported as a webview-attached event whatever the concrete view
        // type is, as long as the cast to View succeeds.
        owner.notifyRegisteredEvent(owner.EVENT_INTG_WEBVIEW_ATTACHED, adTag, adData, (android.view.View) view, (Activity) activity);
    }

    @Override
    public final void onCustomEvent(JSONObject adData, Object view, Object activity) {
        owner.notifyRegisteredEvent(owner.EVENT_CUSTOM, adTag, adData, (android.view.View) view, (Activity) activity);
    }
}
