/*
 * Delivers every window-view ad callback to two listeners. The primary listener is called
 * synchronously on the calling thread. The secondary one is reached only through a task handed to
 * the connector's runOnConnectorThread. For each callback a fresh inner scope object of the
 * connector is created and passed into that task, along with the secondary listener and the
 * callback's arguments. Here the task receives the web view and window view already cast, so a
 * wrong type fails before scheduling, both in the primary call and in the task's construction. An
 * exception from the primary listener ends the method before any secondary task is built.
 */
package com.dralatec.traceback.attribution;

import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.attribution.AbstractAdConnector.AdClickedFromJsScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.AdClickedScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.AdClosedScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.AdDisplayedExtraScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.AdDisplayedScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.CustomEventScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.ViewAttachedScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.WebChromeClientScope;

import org.json.JSONObject;

final class WindowViewAdListenerFanout implements IWindowViewAdListener {

    /**
     * Called synchronously, ahead of the secondary listener, for every callback.
     */
    private IWindowViewAdListener primaryListener;
    /**
     * Never called directly by this class, only from the task given to runOnConnectorThread.
     */
    private IWindowViewAdListener secondaryListener;
    /**
     * Supplies both the per-call scope objects and the thread-dispatch method the tasks are handed
     * to.
     */
    private AbstractAdConnector connector;

    WindowViewAdListenerFanout(AbstractAdConnector connector, IWindowViewAdListener primary, IWindowViewAdListener secondary) {
        this.connector = connector;
        primaryListener = primary;
        secondaryListener = secondary;
    }

    @Override
    public final void onAdClicked(final JSONObject extras, final Object webView, final Object trackingInfo, final Object windowView) {
        primaryListener.onAdClicked(extras, (WebView) webView, trackingInfo, (View) windowView);
        // A new scope object per call means no scope is shared between two tasks, even for
        // repeated clicks.
        AdClickedScope scope = connector.new AdClickedScope();
        scope.connector.runOnConnectorThread(new AdClickedTask(scope, secondaryListener, extras, (WebView) webView, trackingInfo, (View) windowView));
    }

    @Override
    public final void onAdClickedFromJs(final JSONObject extras, final Object webView, final Object autoTarget, final Object windowView) {
        // Same order as onAdClicked: the primary listener first, then a task carrying the
        // script-side third argument in place of the tracking info.
        primaryListener.onAdClickedFromJs(extras, (WebView) webView, autoTarget, (View) windowView);
        AdClickedFromJsScope scope = connector.new AdClickedFromJsScope();
        scope.connector.runOnConnectorThread(new AdClickedFromJsTask(scope, secondaryListener, extras, (WebView) webView, autoTarget, (View) windowView));
    }

    @Override
    public final void onAdClosed(final JSONObject extras, final Object webView, final Object windowView) {
        // The three-argument callbacks follow the same two steps, with no extra value between the
        // web view and the window view.
        primaryListener.onAdClosed(extras, (WebView) webView, (View) windowView);
        AdClosedScope scope = connector.new AdClosedScope();
        scope.connector.runOnConnectorThread(new AdClosedTask(scope, secondaryListener, extras, (WebView) webView, (View) windowView));
    }

    @Override
    public final void onAdDisplayed(final JSONObject extras, final Object webView, final Object windowView) {
        primaryListener.onAdDisplayed(extras, (WebView) webView, (View) windowView);
        AdDisplayedScope scope = connector.new AdDisplayedScope();
        scope.connector.runOnConnectorThread(new AdDisplayedTask(scope, secondaryListener, extras, (WebView) webView, (View) windowView));
    }

    @Override
    public final void onAdDisplayedExtra(final JSONObject extras, final Object webView, final Object windowView) {
        primaryListener.onAdDisplayedExtra(extras, (WebView) webView, (View) windowView);
        AdDisplayedExtraScope scope = connector.new AdDisplayedExtraScope();
        scope.connector.runOnConnectorThread(new AdDisplayedExtraTask(scope, secondaryListener, extras, (WebView) webView, (View) windowView));
    }

    @Override
    public final void onCustomEvent(final JSONObject extras, final Object webView, final Object windowView) {
        primaryListener.onCustomEvent(extras, (WebView) webView, (View) windowView);
        CustomEventScope scope = connector.new CustomEventScope();
        scope.connector.runOnConnectorThread(new CustomEventTask(scope, secondaryListener, extras, (WebView) webView, (View) windowView));
    }

    @Override
    public final void onViewAttached(final JSONObject extras, final Object webView, final Object windowView) {
        primaryListener.onViewAttached(extras, (WebView) webView, (View) windowView);
        ViewAttachedScope scope = connector.new ViewAttachedScope();
        scope.connector.runOnConnectorThread(new ViewAttachedTask(scope, secondaryListener, extras, (WebView) webView, (View) windowView));
    }

    @Override
    public final void onWebChromeClientEvent(final JSONObject extras, final Object webView, final Object trackingInfo, final Object windowView) {
        // Chrome-client events keep their tracking argument like the clicks. If the primary
        // listener throws, the secondary listener never sees the event.
        primaryListener.onWebChromeClientEvent(extras, (WebView) webView, trackingInfo, (View) windowView);
        WebChromeClientScope scope = connector.new WebChromeClientScope();
        // Each event kind has its own scope and task class, so adding a callback means adding a
        // matching pair.
        scope.connector.runOnConnectorThread(new WebChromeClientEventTask(scope, secondaryListener, extras, (WebView) webView, trackingInfo, (View) windowView));
    }
}
