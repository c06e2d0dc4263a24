/*
 * Delivers every activity ad callback to two listeners. The primary listener is called
 * synchronously on the calling thread. The secondary one is reached only through a task handed to
 * the connector's runOnConnectorThread. For each callback a fresh inner scope object of the
 * connector is created and passed into that task, along with the secondary listener and the
 * callback's arguments. Because the primary call comes first, an exception from the primary
 * listener or from its casts ends the method before any secondary task is built. The task receives
 * the web view and activity still typed as Object, because no cast is applied to them here.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.attribution.AbstractAdConnector.AdClickedFromJsScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.AdClickedScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.AdClosedScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.AdDisplayedExtraScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.AdDisplayedScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.CustomEventScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.ViewAttachedScope;
import com.dralatec.traceback.attribution.AbstractAdConnector.WebChromeClientScope;

import org.json.JSONObject;

final class ActivityAdListenerFanout implements IActivityAdListener {

    /**
     * Called synchronously, ahead of the secondary listener, for every callback.
     */
    private IActivityAdListener primaryListener;
    /**
     * Never called directly by this class, only from the task given to runOnConnectorThread.
     */
    private IActivityAdListener secondaryListener;
    /**
     * Supplies both the per-call scope objects and the thread-dispatch method the tasks are handed
     * to.
     */
    private AbstractAdConnector connector;

    ActivityAdListenerFanout(AbstractAdConnector connector, IActivityAdListener primary, IActivityAdListener secondary) {
        this.connector = connector;
        primaryListener = primary;
        secondaryListener = secondary;
    }

    @Override
    public final void onAdClicked(final JSONObject extras, final Object webView, final Object trackingInfo, final Object activity) {
        primaryListener.onAdClicked(extras, (WebView) webView, trackingInfo, (Activity) activity);
        // Each call creates a fresh inner scope of the connector, and the task is then run through
        // that scope's connector.
        AdClickedScope scope = connector.new AdClickedScope();
        // The casts on the primary call fail on the calling thread, before anything is scheduled.
        scope.connector.runOnConnectorThread(new AdClickedTask(scope, secondaryListener, extras, webView, trackingInfo, activity));
    }

    @Override
    public final void onAdClickedFromJs(final JSONObject extras, final Object webView, final Object autoTarget, final Object activity) {
        // Same order as onAdClicked: the primary listener first, then a task carrying the
        // script-side third argument in place of the tracking info.
        primaryListener.onAdClickedFromJs(extras, (WebView) webView, autoTarget, (Activity) activity);
        AdClickedFromJsScope scope = connector.new AdClickedFromJsScope();
        // The uncast webView and activity objects are passed on, so any type check happens inside
        // the task, not here.
        scope.connector.runOnConnectorThread(new AdClickedFromJsTask(scope, secondaryListener, extras, webView, autoTarget, activity));
    }

    @Override
    public final void onAdClosed(final JSONObject extras, final Object webView, final Object activity) {
        // The three-argument callbacks follow the same two steps, with no extra value between the
        // web view and the activity.
        primaryListener.onAdClosed(extras, (WebView) webView, (Activity) activity);
        AdClosedScope scope = connector.new AdClosedScope();
        scope.connector.runOnConnectorThread(new AdClosedTask(scope, secondaryListener, extras, webView, activity));
    }

    @Override
    public final void onAdDisplayed(final JSONObject extras, final Object webView, final Object activity) {
        primaryListener.onAdDisplayed(extras, (WebView) webView, (Activity) activity);
        // A new scope object per call means no scope is shared between two tasks, even for
        // repeated events of the same kind.
        AdDisplayedScope scope = connector.new AdDisplayedScope();
        scope.connector.runOnConnectorThread(new AdDisplayedTask(scope, secondaryListener, extras, webView, activity));
    }

    @Override
    public final void onAdDisplayedExtra(final JSONObject extras, final Object webView, final Object activity) {
        primaryListener.onAdDisplayedExtra(extras, (WebView) webView, (Activity) activity);
        AdDisplayedExtraScope scope = connector.new AdDisplayedExtraScope();
        scope.connector.runOnConnectorThread(new AdDisplayedExtraTask(scope, secondaryListener, extras, webView, activity));
    }

    @Override
    public final void onCustomEvent(final JSONObject extras, final Object webView, final Object activity) {
        primaryListener.onCustomEvent(extras, (WebView) webView, (Activity) activity);
        CustomEventScope scope = connector.new CustomEventScope();
        scope.connector.runOnConnectorThread(new CustomEventTask(scope, secondaryListener, extras, webView, activity));
    }

    @Override
    public final void onViewAttached(final JSONObject extras, final Object webView, final Object activity) {
        primaryListener.onViewAttached(extras, (WebView) webView, (Activity) activity);
        ViewAttachedScope scope = connector.new ViewAttachedScope();
        scope.connector.runOnConnectorThread(new ViewAttachedTask(scope, secondaryListener, extras, webView, activity));
    }

    @Override
    public final void onWebChromeClientEvent(final JSONObject extras, final Object webView, final Object trackingInfo, final Object activity) {
        // Chrome-client events keep their tracking argument like the clicks. If the primary
        // listener throws, the secondary listener never sees the event.
        primaryListener.onWebChromeClientEvent(extras, (WebView) webView, trackingInfo, (Activity) activity);
        WebChromeClientScope scope = connector.new WebChromeClientScope();
        // Each event kind has its own scope and task class, so adding a callback means adding a
        // matching pair.
        scope.connector.runOnConnectorThread(new WebChromeClientEventTask(scope, secondaryListener, extras, webView, trackingInfo, activity));
    }
}
