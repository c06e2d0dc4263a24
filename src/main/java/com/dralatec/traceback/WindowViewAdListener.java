/*
 * Implements each IWindowViewAdListener callback with an empty body, so an instance ignores every
 * event and a subclass overrides only the ones it needs.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

/** No-op IWindowViewAdListener. */
public class WindowViewAdListener implements IWindowViewAdListener {
    @Override
    public void onAdDisplayed(JSONObject data, Object view, Object host) {
    }

    @Override
    public void onAdDisplayedExtra(JSONObject data, Object view, Object host) {
    }

    @Override
    public void onAdClicked(JSONObject data, Object view, Object extra, Object host) {
    }

    @Override
    public void onAdClickedFromJs(JSONObject data, Object view, Object extra, Object host) {
    }

    @Override
    public void onAdClosed(JSONObject data, Object view, Object host) {
    }

    @Override
    public void onViewAttached(JSONObject data, Object view, Object host) {
    }

    /**
     * This callback also takes an event argument; nothing here reads it or any other argument, so
     * a subclass decides which of them matter.
     */
    @Override
    public void onWebChromeClientEvent(JSONObject data, Object view, Object event, Object host) {
    }

    @Override
    public void onCustomEvent(JSONObject data, Object view, Object host) {
    }
}
