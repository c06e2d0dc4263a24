/*
 * Base for ad connectors: it routes ad events, ad handler setup, threading and remote-config
 * lookups from a connector to the shared agent. The constructor captures the agent's AdTracker,
 * builds an AdCacheManager, registers with the ActivityTracker singleton and then calls
 * setupListeners and register. Ad events go through sendEvent, which copies the JSON once and
 * picks one AdTracker method by event type. Lifecycle callbacks and composite-key events reach
 * listeners stored in eventListeners. Work is scheduled either on the main thread through
 * ThreadHelper or on the agent's connector Handler. unregisterFromAllEvents undoes the
 * constructor's ActivityTracker registration and empties the listener map.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.dralatec.traceback.ActivityAdListener;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnectorAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.ViewAdListener;
import com.dralatec.traceback.ViewFilter;
import com.dralatec.traceback.WindowViewAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for ad connectors. Forwards ad events to the agent's event sender,
 * manages activity, window-view and view ad handlers, and dispatches lifecycle
 * callbacks to locally registered listeners.
 */
public abstract class AbstractAdConnector extends LocalEventConsts
        implements IConnectorAdListener, ForegroundCallbacks {

    /* Counters updated on most calls; only their parity is ever checked. */
    static int flowStateA = 0;
    /**
     * Every assignment to either counter is (other counter + positive constant) % 128, starting
     * from non-negative values, so both always stay in 0..127. They are static, so all connector
     * instances and threads share the same two values.
     */
    static int flowStateB = 1;
    /**
     * Source characters for decodeString; string literals used in this class are read from it by
     * offset and length instead of being written inline.
     */
    private static char[] encodedChars = {};
    /**
     * Multiplied by each character's index inside decodeString; its value is only an input to that
     * per-character step.
     */
    private static long decodeMask = -3633124570387744494L;
    /**
     * Keyed by event name, or by prefix, separator and suffix for notifyRegisteredEvent; a second
     * put under the same key replaces the earlier listener, so only the last registration per key
     * is kept.
     */
    Map<String, LocalEvent> eventListeners;

    /**
     * Set once in the constructor; getContext, getAgent, getWebViewJs, getRemoteConfig and the JS
     * bridge all read through this connector.
     */
    private DralatecConnector connector;
    /**
     * Holds the activity, window-view and view ad handlers; each clear method removes only its own
     * category.
     */
    private AdCacheManager adHandlers;
    /**
     * Stays null until setCurrentJson is first called; only getCurrentJson reads it, and it always
     * goes through the agent's copyJSONObject.
     */
    private JSONObject currentJson;

    /* Reference to the agent's AdTracker */
    private AdTracker adEventSender;

    /**
     * Fields must be assigned before the ActivityTracker registration, because lifecycle callbacks
     * can arrive from then on and dispatchLocalEvent needs eventListeners to exist.
     */
    protected AbstractAdConnector(DralatecConnector connector) {
        this.connector = connector;
        // The sender is looked up once here; sendEvent uses this cached reference, while
        // addEventExpander looks the sender up again through getAgent each time.
        adEventSender = connector.getAgent().getAdEventSender();
        // Wrapped in a synchronized map so lifecycle callbacks and registrations from different
        // threads can use it; the register and unregister methods also synchronize on this
        // instance.
        eventListeners = Collections.synchronizedMap(new HashMap<String, LocalEvent>());
        adHandlers = new AdCacheManager();
        // Registration here stays active until unregisterFromAllEvents removes this instance from
        // the same ActivityTracker singleton.
        ActivityTracker.getInstance().addListener(this);
        // setupListeners and register run only after every field above is assigned, so they may
        // use the connector, the sender, the map and the handler manager; any subclass override
        // runs before the subclass's own field initializers.
        setupListeners();
        register();
    }

    /**
     * Passes the session id straight to the handler manager, so every handler it holds sees the
     * new session.
     */
    public final void attachAdHandler(SessionId sessionId) {
        flowStateA = (flowStateB + 81) % 128;
        this.adHandlers.onSessionUpdated(sessionId);
        flowStateA = (flowStateB + 27) % 128;
    }

    /**
     * Returns the connector given to the constructor; the getters below route through this method,
     * so overriding it redirects all of them.
     */
    @Override
    public DralatecConnector getConnector() {
        flowStateB = (flowStateA + 49) % 128;
        DralatecConnector returnConnector = this.connector;
        flowStateA = (flowStateB + 55) % 128;
        return returnConnector;
    }

    /**
     * Resolved through getConnector on each call rather than cached, so it reflects whatever the
     * connector returns at that time.
     */
    @Override
    public Context getContext() {
        flowStateA = (flowStateB + 7) % 128;
        Context returnContext = getConnector().getContext();
        int i = flowStateA + 119;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return returnContext;
    }

    /**
     * Resolved through the connector each time; every threading, copy and config helper here
     * depends on this returning a non-null agent.
     */
    @Override
    public IAgent getAgent() {
        flowStateA = (flowStateB + 63) % 128;
        IAgent returnAgentInstance = getConnector().getAgent();
        int i = flowStateA + 23;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            int i2 = 0 / 0;
        }
        return returnAgentInstance;
    }

    /**
     * Adds the expander to the sender returned by getAgent at call time, not to the adEventSender
     * field cached in the constructor.
     */
    @Override
    public void addEventExpander(ConnectorEventExpander expander) {
        int i = flowStateB + 123;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            getAgent().getAdEventSender().addExpander(expander);
            int i1 = 75 / 0;
        } else {
            getAgent().getAdEventSender().addExpander(expander);
        }
        flowStateB = (flowStateA + 69) % 128;
    }

    /**
     * Legacy entry point: it builds an ActivityAdEventBridge for the placement read from params
     * and passes null as the first listener, so setupActivityAdHandler substitutes a default for
     * that slot.
     */
    @Override
    @Deprecated
    public void setupActivityListener(JSONObject params) {
        // The placement lookup key comes from decodeString; the same key and call are used by the
        // other two legacy setup methods.
        String placement = params.optString(decodeString(0, 14, '\0').intern());
        setupActivityAdHandler(params, null, new ActivityAdEventBridge(this, placement));
        flowStateB = (flowStateA + 75) % 128;
    }

    /**
     * Legacy counterpart of setupActivityListener; params is not read, and all activity ad
     * handlers are cleared, not only those for one placement.
     */
    @Override
    @Deprecated
    public void removeActivityListener(JSONObject params) {
        int i = flowStateA + 89;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            clearActivityAdHandlers();
            int i1 = 30 / 0;
        } else {
            clearActivityAdHandlers();
        }
    }

    /**
     * Same pattern as setupActivityListener, but for window-view ads: the bridge becomes the
     * second listener and a default fills the first.
     */
    @Override
    @Deprecated
    public void setupWindowViewListener(JSONObject params) {
        String placement = params.optString(decodeString(0, 14, '\0').intern());
        setupWindowViewAdHandler(params, null, new WindowViewAdEventBridge(this, placement));
        int i = flowStateA + 93;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            int i1 = 78 / 0;
        }
    }

    /**
     * Ignores params and clears every window-view ad handler held by the handler manager.
     */
    @Override
    @Deprecated
    public void removeWindowViewListener(JSONObject params) {
        flowStateA = (flowStateB + 69) % 128;
        clearWindowViewAdHandlers();
        flowStateB = (flowStateA + 117) % 128;
    }

    /**
     * Delegates with no view filter, which ends in setupViewAdsHandler with a null filter
     * argument.
     */
    @Override
    @Deprecated
    public void setupViewListeners(JSONObject params) {
        int i = flowStateB + 61;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            setupViewListeners(params, null);
            int i1 = 15 / 0;
        } else {
            setupViewListeners(params, null);
        }
        int i2 = flowStateA + 87;
        flowStateB = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Wraps the placement in an AdEventForwarder that becomes the second listener; the first
     * listener is null, so createViewAdListener puts a default ViewAdListener there.
     */
    @Override
    @Deprecated
    public void setupViewListeners(JSONObject params, ViewFilter viewFilter) {
        String placement = params.optString(decodeString(0, 14, '\0').intern());
        setupViewAdsHandler(params, null, new AdEventForwarder(this, placement), viewFilter);
        flowStateB = (flowStateA + 9) % 128;
    }

    /**
     * Like the other legacy remove methods, params is unused and all view ad handlers are dropped.
     */
    @Override
    @Deprecated
    public void removeViewListeners(JSONObject params) {
        int i = flowStateA + 117;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            clearViewAdsHandlers();
            int length = ((Object[]) null).length;
        } else {
            clearViewAdsHandlers();
        }
        flowStateA = (flowStateB + 53) % 128;
    }

    /**
     * Frame listeners are held by the agent, not by this connector, so they are not removed by
     * unregisterFromAllEvents or the clear methods.
     */
    @Override
    public void setupFrameListener(FrameListener listener) {
        int i = flowStateB + 71;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            getAgent().setupFrameListener(listener);
            int i1 = 41 / 0;
        } else {
            getAgent().setupFrameListener(listener);
        }
        int i2 = flowStateA + 71;
        flowStateB = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Passes the same listener instance to the agent for removal; it must be the object given to
     * setupFrameListener.
     */
    @Override
    public void removeFrameListener(FrameListener listener) {
        flowStateA = (flowStateB + 51) % 128;
        getAgent().removeFrameListener(listener);
        flowStateB = (flowStateA + 13) % 128;
    }

    /**
     * Two-listener shortcut: the missing second listener is passed as null and replaced by a
     * default ActivityAdListener in the three-argument overload.
     */
    @Override
    public void setupActivityAdHandler(JSONObject params, IActivityAdListener firstListener) {
        int i = flowStateB + 125;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            setupActivityAdHandler(params, firstListener, null);
            ((AbstractAdConnector) null).superHashCode();
        } else {
            setupActivityAdHandler(params, firstListener, null);
        }
        int i2 = flowStateA + 63;
        flowStateB = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Null listeners are replaced by new ActivityAdListener instances, so the fanout never holds a
     * null reference; each call registers a new handler with the handler manager.
     */
    @Override
    public void setupActivityAdHandler(
            JSONObject params,
            IActivityAdListener firstListener,
            IActivityAdListener secondListener) {
        if (firstListener == null) {
            firstListener = new ActivityAdListener();
            flowStateA = (flowStateB + 19) % 128;
        }
        if (secondListener == null) {
            secondListener = new ActivityAdListener();
            flowStateB = (flowStateA + 73) % 128;
        }
        // The fanout receives the second listener before the first, matching the order the
        // window-view path uses. The ActivityStateForwarder is registered alongside it only for
        // activity ads.
        this.adHandlers.addActivityAdListener(params,
                new ActivityAdListenerFanout(this, secondListener, firstListener),
                new ActivityStateForwarder(this));
    }

    /**
     * Removes only activity ad handlers; window-view and view handlers remain registered.
     */
    @Override
    public void clearActivityAdHandlers() {
        flowStateA = (flowStateB + 125) % 128;
        this.adHandlers.clearActivityAds();
        flowStateA = (flowStateB + 1) % 128;
    }

    /**
     * Delegates with a null second listener, which the three-argument overload replaces with a
     * default WindowViewAdListener.
     */
    @Override
    public void setupWindowViewAdHandler(JSONObject params, IWindowViewAdListener firstListener) {
        flowStateB = (flowStateA + 105) % 128;
        setupWindowViewAdHandler(params, firstListener, null);
        int i = flowStateA + 89;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            int i1 = 8 / 0;
        }
    }

    /**
     * Builds a WindowViewAdListenerFanout from the two listeners, with defaults for nulls, and
     * registers it with params; unlike the activity path, no state forwarder is added.
     */
    @Override
    public void setupWindowViewAdHandler(
            JSONObject params,
            IWindowViewAdListener firstListener,
            IWindowViewAdListener secondListener) {
        int i = flowStateB + 69;
        flowStateA = i % 128;
        AdCacheManager adCacheManager = this.adHandlers;
        if (i % 2 != 0) {
            ((AbstractAdConnector) null).superHashCode();
        }
        if (firstListener == null) {
            firstListener = new WindowViewAdListener();
            flowStateB = (flowStateA + 57) % 128;
        }
        // A null second listener is replaced by a fresh WindowViewAdListener, so both slots of the
        // fanout are always non-null.
        IWindowViewAdListener second = secondListener == null ? new WindowViewAdListener() : secondListener;
        adCacheManager.addWindowViewAdListener(params, new WindowViewAdListenerFanout(this, second, firstListener));
    }

    /**
     * Removes only window-view ad handlers from the handler manager.
     */
    @Override
    public void clearWindowViewAdHandlers() {
        int i = flowStateB + 83;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            this.adHandlers.clearWindowViewAds();
            int i1 = 89 / 0;
        } else {
            this.adHandlers.clearWindowViewAds();
        }
    }

    /**
     * Passes an explicit null second listener; the cast picks the three-listener overload over the
     * ViewFilter one, since a bare null would match both.
     */
    @Override
    public void setupViewAdsHandler(JSONObject params, IViewAdListener firstListener) {
        flowStateB = (flowStateA + 23) % 128;
        setupViewAdsHandler(params, firstListener, (IViewAdListener) null);
        flowStateA = (flowStateB + 27) % 128;
    }

    /**
     * Registers through addViewAdListenerUnfiltered, so no ViewFilter is applied; the listener
     * pair is combined by createViewAdListener.
     */
    @Override
    public void setupViewAdsHandler(
            JSONObject params,
            IViewAdListener firstListener,
            IViewAdListener secondListener) {
        flowStateA = (flowStateB + 105) % 128;
        this.adHandlers.addViewAdListenerUnfiltered(params, createViewAdListener(firstListener, secondListener));
        flowStateA = (flowStateB + 115) % 128;
    }

    /**
     * Filtered variant with only a first listener; the casted null selects the four-argument
     * overload, which supplies the default second listener.
     */
    @Override
    public void setupViewAdsHandler(JSONObject params, IViewAdListener firstListener, ViewFilter viewFilter) {
        int i = flowStateB + 85;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            setupViewAdsHandler(params, firstListener, (IViewAdListener) null, viewFilter);
            int length = ((Object[]) null).length;
        } else {
            setupViewAdsHandler(params, firstListener, (IViewAdListener) null, viewFilter);
        }
    }

    /**
     * Same listener wrapping as the unfiltered path, but the handler manager also receives
     * viewFilter through addFilteredViewAdListener.
     */
    @Override
    public void setupViewAdsHandler(
            JSONObject params,
            IViewAdListener firstListener,
            IViewAdListener secondListener,
            ViewFilter viewFilter) {
        flowStateA = (flowStateB + 1) % 128;
        this.adHandlers.addFilteredViewAdListener(params, createViewAdListener(firstListener, secondListener), viewFilter);
        int i = flowStateB + 53;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            ((AbstractAdConnector) null).superHashCode();
        }
    }

    /**
     * Removes view ad handlers from both filtered and unfiltered registration paths, as both go
     * into the same handler manager.
     */
    @Override
    public void clearViewAdsHandlers() {
        int i = flowStateA + 117;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            this.adHandlers.clearViewAds();
            int i1 = 91 / 0;
        } else {
            this.adHandlers.clearViewAds();
        }
    }

    /**
     * Returns the result of the agent's copyJSONObject for the stored object instead of the field
     * itself, so what callers receive depends on that agent method.
     */
    @Override
    public JSONObject getCurrentJson() {
        flowStateB = (flowStateA + 15) % 128;
        JSONObject returnCopiedJSONObject = getAgent().copyJSONObject(this.currentJson);
        int i = flowStateA + 29;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return returnCopiedJSONObject;
    }

    /**
     * Stores what the agent's copyJSONObject returns; the boolean passed is false when flowStateA
     * + 91 is even and true when it is odd, so the same input can be stored with either flag.
     */
    @Override
    public void setCurrentJson(JSONObject currentJson) {
        int i = flowStateA + 91;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            this.currentJson = getAgent().copyJSONObject(currentJson, false);
        } else {
            this.currentJson = getAgent().copyJSONObject(currentJson, true);
        }
        flowStateB = (flowStateA + 103) % 128;
    }

    /**
     * Forwards a copy of the event json to the AdTracker method matching the
     * event type. Unknown event types are ignored.
     *
     * @param eventType is the AdEvent type
     * @param json      contains AdEvent parameters.
     */
    @Override
    public void sendEvent(String eventType, JSONObject json) {
        // eventType must be non-null, since eventType.equals is called on it; the comparisons run
        // in order and stop at the first match.
        flowStateB = (flowStateA + 107) % 128;
        // The event JSON is copied once before dispatch, and every branch except the restart-timer
        // one receives that same copy.
        JSONObject copyJson = getAgent().copyJSONObject(json);
        // Restarting the timer takes no payload, so json is copied but not passed to the sender in
        // this case.
        if (eventType.equals(AdEventTypes.AD_RESTART_TIMER)) {
            this.adEventSender.restartTimer();
        } else if (eventType.equals(AdEventTypes.AD_LOADED)) {
            this.adEventSender.onAdLoaded(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_REQUESTED)) {
            this.adEventSender.onAdRequested(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_STARTED)) {
            int i = flowStateB + 119;
            flowStateA = i % 128;
            if (i % 2 != 0) {
                this.adEventSender.onAdStarted(copyJson);
                int i1 = 72 / 0;
            } else {
                this.adEventSender.onAdStarted(copyJson);
            }
        } else if (eventType.equals(AdEventTypes.AD_PING)) {
            this.adEventSender.onAdPing(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_EVENT)) {
            int i = flowStateB + 105;
            flowStateA = i % 128;
            if (i % 2 != 0) {
                this.adEventSender.onAdEvent(copyJson);
                int i1 = 71 / 0;
            } else {
                this.adEventSender.onAdEvent(copyJson);
            }
        } else if (eventType.equals(AdEventTypes.AD_BANNER)) {
            flowStateA = (flowStateB + 83) % 128;
            this.adEventSender.onAdBanner(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_CLICK)) {
            int i = flowStateB + 27;
            flowStateA = i % 128;
            if (i % 2 != 0) {
                this.adEventSender.onAdClick(copyJson);
                ((AbstractAdConnector) null).superHashCode();
            } else {
                this.adEventSender.onAdClick(copyJson);
            }
        } else if (eventType.equals(AdEventTypes.AD_CLOSE)) {
            this.adEventSender.onAdClosed(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_FINISHED)) {
            this.adEventSender.onAdFinished(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_VIDEO)) {
            this.adEventSender.onAdVideo(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_ERROR)) {
            this.adEventSender.onAdError(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_DISPLAYED)) {
            // The event type names and AdTracker method names do not always match, e.g.
            // AD_DISPLAYED goes to onAdImpression, so check this chain rather than the names when
            // adding a type.
            this.adEventSender.onAdImpression(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_DISMISSED)) {
            int i = flowStateA + 77;
            flowStateB = i % 128;
            if (i % 2 == 0) {
                this.adEventSender.onAdDismissed(copyJson);
                ((AbstractAdConnector) null).superHashCode();
            } else {
                this.adEventSender.onAdDismissed(copyJson);
            }
        } else if (eventType.equals(AdEventTypes.AD_COUNTED)) {
            this.adEventSender.onAdCounted(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_SKIPPED)) {
            this.adEventSender.onAdSkipped(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_EXTRA_A)) {
            // AD_EXTRA_A, AD_EXTRA_B and AD_EXTRA_C map to onAdShown, onAdPending and onAdRetried;
            // a new type needs a branch here, since unmatched types fall through every comparison.
            this.adEventSender.onAdShown(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_WATCHED)) {
            this.adEventSender.onAdWatched(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_EXTRA_B)) {
            this.adEventSender.onAdPending(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_MUTED)) {
            this.adEventSender.onAdMuted(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_UNMUTED)) {
            this.adEventSender.onAdUnmuted(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_EXPIRED)) {
            this.adEventSender.onAdExpired(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_EXTRA_C)) {
            this.adEventSender.onAdRetried(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_REFRESHED)) {
            this.adEventSender.onAdRefreshed(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_COMPLETED)) {
            this.adEventSender.onAdCompleted(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_CLICKED)) {
            flowStateB = (flowStateA + 111) % 128;
            // AD_CLICKED is routed to onAdPlayed, not onAdClick; AD_CLICK, matched earlier, is the
            // type that reaches onAdClick.
            this.adEventSender.onAdPlayed(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_DISMISSED_LATER)) {
            this.adEventSender.onAdDismissedLater(copyJson);
        } else if (eventType.equals(AdEventTypes.AD_TAPPED)) {
            this.adEventSender.onAdTapped(copyJson);
            flowStateA = (flowStateB + 59) % 128;
        } else if (eventType.equals(AdEventTypes.AD_DETECTED)) {
            int i = flowStateA + 99;
            flowStateB = i % 128;
            if (i % 2 == 0) {
                this.adEventSender.onAdDetected(copyJson);
                ((AbstractAdConnector) null).superHashCode();
            } else {
                this.adEventSender.onAdDetected(copyJson);
            }
        } else if (eventType.equals(AdEventTypes.AD_DEEPLINK_DETECTED)) {
            flowStateA = (flowStateB + 35) % 128;
            // AD_DEEPLINK_DETECTED ends in onAdReady; this is the last branch, so any type not
            // matched before here is dropped.
            this.adEventSender.onAdReady(copyJson);
        }
    }

    /**
     * Wraps the listener in a LocalEventRelay bound to this connector and stores the relay; a
     * later registration under the same name replaces it.
     */
    @Override
    public void registerForEvent(String eventName, LocalEvent listener) {
        registerForEventOnMainThread(eventName, new LocalEventRelay(this, listener));
        flowStateB = (flowStateA + 37) % 128;
    }

    /**
     * Stores the listener exactly as given, without the relay used by registerForEvent;
     * synchronizing on this matches unregisterFromAllEvents, so a clear cannot interleave with a
     * put.
     */
    @Override
    public synchronized void registerForEventOnMainThread(String eventName, LocalEvent listener) {
        flowStateA = (flowStateB + 17) % 128;
        this.eventListeners.put(eventName, listener);
        int i = flowStateA + 47;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            int i1 = 1 / 0;
        }
    }

    /**
     * Empties all listener keys at once and stops lifecycle delivery from the ActivityTracker;
     * frame listeners and ad handlers are left in place.
     */
    public synchronized void unregisterFromAllEvents() {
        int i = flowStateB + 55;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            this.eventListeners.clear();
            ActivityTracker.getInstance().removeListener(this);
            int i1 = 78 / 0;
        } else {
            this.eventListeners.clear();
            ActivityTracker.getInstance().removeListener(this);
        }
    }

    /**
     * Defaults to posting straight to the connector thread, without first passing through the main
     * thread.
     */
    @Override
    public void onCallbackReceived(CallbackSafeRunnable callbackSafeRunnable) {
        flowStateB = (flowStateA + 81) % 128;
        onCallbackReceived(callbackSafeRunnable, false);
        flowStateB = (flowStateA + 39) % 128;
    }

    /**
     * Only the scheduling is inside the try; the callback itself runs later on the connector
     * Handler's thread, so exceptions it throws are not caught here.
     */
    @Override
    public void onCallbackReceived(CallbackSafeRunnable callbackSafeRunnable, boolean fromMainThread) {
        int i = flowStateB + 39;
        flowStateA = i % 128;
        // Any failure while scheduling the callback is swallowed.
        try {
            if (i % 2 != 0) {
                int i1 = 42 / 0;
            }
            // With fromMainThread set, the callback is first posted to the main thread and posted
            // to the connector thread from there, so it is queued behind main-thread work already
            // pending at that point.
            if (fromMainThread) {
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        postOnConnectorThread(callbackSafeRunnable);
                    }
                });
                return;
            }
            // Direct path: the callback is queued on the agent's connector Handler from whatever
            // thread called this.
            postOnConnectorThread(callbackSafeRunnable);
            flowStateA = (flowStateB + 57) % 128;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Delegates to ThreadHelper.runOnUiThread; the replace listener methods below rely on this to
     * change views on the UI thread.
     */
    @Override
    public void runOnMainThread(SafeRunnable runnable) {
        int i = flowStateA + 51;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            ThreadHelper.runOnUiThread(runnable);
            ((AbstractAdConnector) null).superHashCode();
        } else {
            ThreadHelper.runOnUiThread(runnable);
        }
    }

    /**
     * Always queues through ThreadHelper.postToMain rather than choosing between running and
     * posting; onCallbackReceived uses it for its main-thread hop.
     */
    @Override
    public void postOnMainThread(SafeRunnable runnable) {
        flowStateB = (flowStateA + 71) % 128;
        ThreadHelper.postToMain(runnable);
        int i = flowStateB + 59;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            int i1 = 39 / 0;
        }
    }

    /**
     * Older misspelt name kept alongside postDelayedOnMainThread; both make the same
     * ThreadHelper.postDelayedToMain call with the same arguments.
     */
    @Override
    @Deprecated
    public void postDeplayedOnMainThread(SafeRunnable runnable, long delayMs) {
        flowStateA = (flowStateB + 107) % 128;
        ThreadHelper.postDelayedToMain(runnable, delayMs);
        int i = flowStateA + 57;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * delayMs goes unchanged to ThreadHelper.postDelayedToMain; no clamping or validation of the
     * value happens here.
     */
    @Override
    public void postDelayedOnMainThread(SafeRunnable runnable, long delayMs) {
        int i = flowStateB + 57;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            ThreadHelper.postDelayedToMain(runnable, delayMs);
            int length = ((Object[]) null).length;
        } else {
            ThreadHelper.postDelayedToMain(runnable, delayMs);
        }
        int i2 = flowStateB + 93;
        flowStateA = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Runs the task inline when already on the connector looper and posts it otherwise, so on that
     * thread it finishes before this method returns, while from other threads it runs later.
     */
    @Override
    public void runOnConnectorThread(SafeRunnable runnable) {
        // Looper.myLooper() is null on a thread without a looper; comparing that with the
        // handler's looper gives false, so such threads take the posting branch.
        boolean onConnectorThread = Looper.myLooper() == getAgent().getConnectorHandler().getLooper();
        if (onConnectorThread) {
            runnable.run();
            flowStateA = (flowStateB + 69) % 128;
        } else {
            postOnConnectorThread(runnable);
            flowStateB = (flowStateA + 121) % 128;
        }
    }

    /**
     * All connector-thread work, including onCallbackReceived and the view listener wrapper, is
     * queued on this one Handler, so tasks posted here run in posting order.
     */
    @Override
    public void postOnConnectorThread(SafeRunnable runnable) {
        flowStateB = (flowStateA + 7) % 128;
        getAgent().getConnectorHandler().post(runnable);
        flowStateA = (flowStateB + 17) % 128;
    }

    /**
     * Handler.postDelayed measures the delay in uptime milliseconds, so time spent in deep sleep
     * does not count toward delayMs.
     */
    @Override
    public void postDelayedOnConnectorThread(SafeRunnable runnable, long delayMs) {
        flowStateA = (flowStateB + 17) % 128;
        getAgent().getConnectorHandler().postDelayed(runnable, delayMs);
        int i = flowStateA + 71;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Returns the connector's JS string as is; nothing is cached here, so every call asks the
     * connector again.
     */
    @Override
    public String getWebViewJs() {
        int i = flowStateB + 125;
        flowStateA = i % 128;
        String returnWebViewJs;
        if (i % 2 != 0) {
            returnWebViewJs = getConnector().getWebViewJs();
            int length = ((Object[]) null).length;
        } else {
            returnWebViewJs = getConnector().getWebViewJs();
        }
        flowStateA = (flowStateB + 63) % 128;
        return returnWebViewJs;
    }

    /**
     * The caller's callback is wrapped in a JsCallbackRelay tied to this connector before the
     * connector runs the named JS function with params.
     */
    @Override
    public void callUtilsJsFunction(JsCallback callback, String function, Object... params) {
        getConnector().callUtilsJsFunction(new JsCallbackRelay(this, callback), function, params);
        int i = flowStateB + 67;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            ((AbstractAdConnector) null).superHashCode();
        }
    }

    /**
     * Every config helper below reads through this method, usually two or more times per call, so
     * an override here changes them all.
     */
    @Override
    public JSONObject getRemoteConfig() {
        flowStateB = (flowStateA + 35) % 128;
        JSONObject connectorRemoteConfig = getConnector().getRemoteConfig();
        flowStateB = (flowStateA + 61) % 128;
        return connectorRemoteConfig;
    }

    /**
     * This method returns the regex config dictionary, if it is available.
     * Else it returns an empty dictionary.
     *
     * The regex config dictionary contains arrays of regexes to apply.
     */
    @Override
    public JSONObject getConfigRegexJson() {
        int i = flowStateB + 11;
        flowStateA = i % 128;
        // The presence check and the read are separate calls to getRemoteConfig, both on the same
        // key constant.
        boolean hasRegexJson = getRemoteConfig().has(REMOTE_CONF_REGEX_KEY);
        if (i % 2 != 0) {
            ((AbstractAdConnector) null).superHashCode();
        }
        if (hasRegexJson) {
            // optJSONObject returns null when the key exists but holds a non-object value, so in
            // that case this method returns null rather than an empty object.
            JSONObject regexJson = getRemoteConfig().optJSONObject(REMOTE_CONF_REGEX_KEY);
            int i1 = flowStateA + 65;
            flowStateB = i1 % 128;
            if (i1 % 2 == 0) {
                int i2 = 40 / 0;
            }
            return regexJson;
        }
        JSONObject emptyJson = new JSONObject();
        flowStateB = (flowStateA + 23) % 128;
        return emptyJson;
    }

    /**
     * Return a specific regex or an empty array.
     *
     * @param key is the key in the regex dictionary
     * @return an array if it exists in the dictionary, or an empty array.
     */
    @Override
    public JSONArray getConfigRegexArray(String key) {
        flowStateA = (flowStateB + 85) % 128;
        JSONArray configRegexJsonArray;
        // getConfigRegexJson is evaluated twice, once for has and once for the read. Example:
        // regex config {"a": ["x.*"]} with key "a" gives ["x.*"], key "b" gives a new empty
        // JSONArray.
        if (getConfigRegexJson().has(key)) {
            // optJSONArray returns null when the value under key is not an array, e.g. {"a": "x"},
            // so a present key can still yield null.
            configRegexJsonArray = getConfigRegexJson().optJSONArray(key);
            int i = flowStateB + 87;
            flowStateA = i % 128;
            if (i % 2 != 0) {
                int i1 = 90 / 0;
            }
        } else {
            configRegexJsonArray = new JSONArray();
        }
        return configRegexJsonArray;
    }

    /**
     * Similar to getConfigRegexJson, this method returns the queryParams
     * config dictionary, if it is available. Else, it returns an empty dictionary.
     */
    @Override
    public JSONObject getConfigQueryParamsJson() {
        flowStateB = (flowStateA + 3) % 128;
        // Same shape as getConfigRegexJson but for the query-params key; if that value is not a
        // JSONObject, optJSONObject yields null.
        if (getRemoteConfig().has(REMOTE_CONF_QUERY_PARAMS_KEY)) {
            int i = flowStateA + 93;
            flowStateB = i % 128;
            if (i % 2 != 0) {
                return getRemoteConfig().optJSONObject(REMOTE_CONF_QUERY_PARAMS_KEY);
            }
            JSONObject queryParamsJson = getRemoteConfig().optJSONObject(REMOTE_CONF_QUERY_PARAMS_KEY);
            ((AbstractAdConnector) null).superHashCode();
            return queryParamsJson;
        }
        return new JSONObject();
    }

    /**
     * Return a specific query param array for a key or an empty array.
     *
     * @param key is the key in the queryParams dictionary
     * @return an array if it exists in the dictionary, or an empty array.
     */
    @Override
    public JSONArray getConfigQueryParamArray(String key) {
        // Looks key up in the query-params dictionary, which is read afresh from remote config for
        // the has check and again for the read; a missing key gives a new empty array.
        flowStateA = (flowStateB + 45) % 128;
        if (getConfigQueryParamsJson().has(key)) {
            flowStateA = (flowStateB + 59) % 128;
            return getConfigQueryParamsJson().optJSONArray(key);
        }
        JSONArray emptyArray = new JSONArray();
        int i = flowStateB + 23;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return emptyArray;
    }

    /**
     * This method returns the config keys dictionary, if it is available.
     * Else, it returns an empty dictionary.
     */
    @Override
    public JSONObject getConfigKeysJson() {
        int i = flowStateB + 23;
        flowStateA = i % 128;
        boolean hasKeysJson = getRemoteConfig().has(REMOTE_CONF_KEY_KEYS);
        if (i % 2 != 0) {
            int i1 = 1 / 0;
        }
        if (hasKeysJson) {
            // A present keys entry that is not a JSON object gives null from optJSONObject, not
            // the empty fallback below.
            return getRemoteConfig().optJSONObject(REMOTE_CONF_KEY_KEYS);
        }
        JSONObject emptyJson = new JSONObject();
        flowStateA = (flowStateB + 81) % 128;
        return emptyJson;
    }

    /**
     * Returns an array for the key provided.
     * @param key is the key to check for an array
     * @return an array if it exists in the dictionary, or an empty array.
     */
    @Override
    public JSONArray getConfigKeyArray(String key) {
        // Example: keys config {"adId": ["id", "ad_id"]} with key "adId" returns ["id", "ad_id"];
        // an unknown key returns a new empty array.
        flowStateA = (flowStateB + 121) % 128;
        JSONArray configKeyJsonArray;
        if (getConfigKeysJson().has(key)) {
            flowStateB = (flowStateA + 25) % 128;
            configKeyJsonArray = getConfigKeysJson().optJSONArray(key);
        } else {
            configKeyJsonArray = new JSONArray();
        }
        return configKeyJsonArray;
    }

    /**
     * Reads the candidate field names for key from the config keys dictionary, lets the agent pick
     * one via getFirstKey, and reads that field with optString. Example: candidates ["id",
     * "ad_id"] and json {"ad_id": "42"}; if the agent returns "ad_id", the result is "42".
     */
    @Override
    public String getFirstValueForArrayKey(JSONObject jsonObject, String key) {
        int i = flowStateB + 19;
        flowStateA = i % 128;
        String firstValue;
        if (i % 2 != 0) {
            firstValue = jsonObject.optString(getAgent().getFirstKey(jsonObject, getConfigKeyArray(key)));
            int length = ((Object[]) null).length;
        } else {
            firstValue = jsonObject.optString(getAgent().getFirstKey(jsonObject, getConfigKeyArray(key)));
        }
        flowStateA = (flowStateB + 95) % 128;
        return firstValue;
    }

    /**
     * The regex list comes from getConfigRegexArray, so an unknown key gives the agent an empty
     * array; matching itself is done by the agent's getFirstRegexMatch.
     */
    @Override
    public String getFirstMatchForRegexArrayKey(String input, String key) {
        int i = flowStateA + 19;
        flowStateB = i % 128;
        String firstRegexMatch;
        if (i % 2 == 0) {
            firstRegexMatch = getAgent().getFirstRegexMatch(input, getConfigRegexArray(key));
            int length = ((Object[]) null).length;
        } else {
            firstRegexMatch = getAgent().getFirstRegexMatch(input, getConfigRegexArray(key));
        }
        return firstRegexMatch;
    }

    /**
     * Unlike getConfigRegexArray, this reads with optJSONArray directly, so a missing property
     * name hands the agent null rather than an empty array.
     */
    @Override
    public boolean matchesOneFromRegexJson(String input, String regexPropertyName) {
        flowStateB = (flowStateA + 99) % 128;
        boolean matchesOne = getAgent().matchesOne(input, getConfigRegexJson().optJSONArray(regexPropertyName));
        int i = flowStateB + 31;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            int i1 = 92 / 0;
        }
        return matchesOne;
    }

    /**
     * The parameter names come from getConfigQueryParamArray, so an unknown key gives the agent an
     * empty array; extracting the value from url is left to the agent.
     */
    @Override
    public String getFirstQueryParamForArrayKey(String url, String key) {
        int i = flowStateA + 19;
        flowStateB = i % 128;
        String firstQueryParam;
        if (i % 2 == 0) {
            firstQueryParam = getAgent().getFirstQueryParam(url, getConfigQueryParamArray(key));
            int length = ((Object[]) null).length;
        } else {
            firstQueryParam = getAgent().getFirstQueryParam(url, getConfigQueryParamArray(key));
        }
        flowStateB = (flowStateA + 85) % 128;
        return firstQueryParam;
    }

    /**
     * The replacement runs inside a ReplaceClickListenerTask on the main thread, since Android
     * views must be changed on the thread that owns them.
     */
    @Override
    public void replaceOnClickListener(View nativeView, View.OnClickListener overrideListener) {
        runOnMainThread(new ReplaceClickListenerTask(this, nativeView, overrideListener));
        flowStateB = (flowStateA + 101) % 128;
    }

    /**
     * Same scheduling as replaceOnClickListener, with a TouchListenerReplacer carrying the view
     * and the new touch listener.
     */
    @Override
    public void replaceOnTouchListener(View nativeView, View.OnTouchListener overrideListener) {
        runOnMainThread(new TouchListenerReplacer(this, nativeView, overrideListener));
        flowStateA = (flowStateB + 103) % 128;
    }

    /**
     * View-based completion override: a ViewCompletionReplacer does the work on the main thread
     * via runOnMainThread.
     */
    @Override
    public void replaceOnMediaCompletionListener(View nativeView, MediaPlayer.OnCompletionListener overrideListener) {
        runOnMainThread(new ViewCompletionReplacer(this, nativeView, overrideListener));
        int i = flowStateA + 43;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            ((AbstractAdConnector) null).superHashCode();
        }
    }

    /**
     * Overload for a MediaPlayer instead of a view; the player and listener go to a
     * PlayerCompletionReplacer that runs on the main thread.
     */
    @Override
    public void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener overrideListener) {
        runOnMainThread(new PlayerCompletionReplacer(this, player, overrideListener));
        flowStateB = (flowStateA + 49) % 128;
    }

    /**
     * Prepared-listener variant for a view, scheduled on the main thread through a
     * ViewPreparedReplacer.
     */
    @Override
    public void replaceOnMediaPreparedListener(View nativeView, MediaPlayer.OnPreparedListener overrideListener) {
        runOnMainThread(new ViewPreparedReplacer(this, nativeView, overrideListener));
        flowStateA = (flowStateB + 71) % 128;
    }

    /**
     * Delegates with a null default; the cast to T is unchecked, so a mismatched type shows up as
     * a ClassCastException at the caller's assignment.
     */
    @Override
    public <T> T getObject(Class typeClass, FieldDefinition fieldDefinition) {
        flowStateB = (flowStateA + 73) % 128;
        T transformObject = (T) getObject(typeClass, fieldDefinition, (Object) null);
        flowStateB = (flowStateA + 115) % 128;
        return transformObject;
    }

    /**
     * Static-style lookup: objectInstance is passed as null to the four-argument overload.
     */
    @Override
    public <T> T getObject(Class typeClass, FieldDefinition fieldDefinition, T defaultValue) {
        flowStateB = (flowStateA + 29) % 128;
        T transformObject = getObject(typeClass, null, fieldDefinition, defaultValue);
        flowStateB = (flowStateA + 111) % 128;
        return transformObject;
    }

    /**
     * Instance lookup without a default, so a failed lookup returns null from the four-argument
     * overload.
     */
    @Override
    public <T> T getObject(Class typeClass, Object objectInstance, FieldDefinition fieldDefinition) {
        flowStateB = (flowStateA + 93) % 128;
        T transformObject = getObject(typeClass, objectInstance, fieldDefinition, null);
        int i = flowStateB + 95;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return transformObject;
    }

    /**
     * All getObject overloads end here; the agent does the actual lookup, and any Exception it
     * throws is reported and turned into defaultValue.
     */
    @Override
    public <T> T getObject(Class typeClass, Object objectInstance, FieldDefinition fieldDefinition, T defaultValue) {
        flowStateA = (flowStateB + 5) % 128;
        T transformObject;
        try {
            transformObject = getAgent().getObject(typeClass, objectInstance, fieldDefinition, defaultValue);
        } catch (Exception e) {
            // The report carries a tag and message built from decoded fragments, the field
            // definition's type to find, typeClass, and the connector's display name, plus the
            // caught exception.
            getAgent().sendErrorForIntegration(
                    decodeString(14, 34, '\0').intern(),
                    decodeString(48, 14, '\0').intern() + fieldDefinition.getTypeToFind()
                            + decodeString(62, 11, '\u1fc4').intern() + typeClass
                            + decodeString(73, 6, '\u2dc8').intern(),
                    getConnector().getConnectorDisplayName(),
                    e
            );
            // Only Exception subclasses are caught; an Error thrown by the agent passes through
            // this method.
            return defaultValue;
        }
        int i = flowStateA + 81;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            ((AbstractAdConnector) null).superHashCode();
        }
        return transformObject;
    }

    /* Wraps two view ad listeners: the second one is called directly,
       the first one is called on the connector thread. Missing listeners
       are replaced by default ones. */
    private IViewAdListener createViewAdListener(
            IViewAdListener firstListener,
            IViewAdListener secondListener) {
        flowStateB = (flowStateA + 87) % 128;
        // Null listeners are replaced with default ViewAdListener instances, so every callback
        // below can call both without null checks.
        if (firstListener == null) {
            firstListener = new ViewAdListener();
        }
        if (secondListener == null) {
            secondListener = new ViewAdListener();
            flowStateA = (flowStateB + 19) % 128;
        }
        // Effectively final copies let the anonymous classes below capture the listeners after the
        // null substitution.
        final IViewAdListener directListener = secondListener;
        final IViewAdListener listener = firstListener;
        // Each callback casts view to View and activityObject to Activity, so callers must pass
        // those types or null; anything else throws ClassCastException before either listener is
        // called.
        return new IViewAdListener() {
            @Override
            public final void onAdDisplayed(JSONObject json, Object view, Object activityObject) {
                final View nativeView = (View) view;
                final Activity activity = (Activity) activityObject;
                // The direct listener finishes first; the same json instance then reaches the
                // connector-thread listener, so changes the direct listener makes to it are
                // visible there.
                directListener.onAdDisplayed(json, nativeView, activity);
                // When this callback already runs on the connector thread, runOnConnectorThread
                // runs the second call inline right after the direct one; otherwise it is queued.
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onAdDisplayed(
                                json,
                                nativeView,
                                activity);
                    }
                });
            }

            @Override
            public final void onAdDisplayedExtra(JSONObject json, Object view, Object activityObject) {
                final View nativeView = (View) view;
                final Activity activity = (Activity) activityObject;
                directListener.onAdDisplayedExtra(json, nativeView, activity);
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onAdDisplayedExtra(
                                json,
                                nativeView,
                                activity);
                    }
                });
            }

            // clickedObject is passed to both listeners uncast, unlike view and activity.
            @Override
            public final void onAdClicked(JSONObject json, Object view, Object clickedObject, Object activityObject) {
                final View nativeView = (View) view;
                final Activity activity = (Activity) activityObject;
                directListener.onAdClicked(json, nativeView, clickedObject, activity);
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onAdClicked(
                                json,
                                nativeView,
                                clickedObject,
                                activity);
                    }
                });
            }

            @Override
            public final void onAdClickedFromJs(JSONObject json, Object view, Object clickedObject, Object activityObject) {
                final View nativeView = (View) view;
                final Activity activity = (Activity) activityObject;
                directListener.onAdClickedFromJs(json, nativeView, clickedObject, activity);
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onAdClickedFromJs(
                                json,
                                nativeView,
                                clickedObject,
                                activity);
                    }
                });
            }

            @Override
            public final void onAdClosed(JSONObject json, Object view, Object activityObject) {
                final View nativeView = (View) view;
                final Activity activity = (Activity) activityObject;
                directListener.onAdClosed(json, nativeView, activity);
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onAdClosed(
                                json,
                                nativeView,
                                activity);
                    }
                });
            }

            @Override
            public final void onCustomEvent(JSONObject json, Object view, Object activityObject) {
                final View nativeView = (View) view;
                final Activity activity = (Activity) activityObject;
                directListener.onCustomEvent(json, nativeView, activity);
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onCustomEvent(
                                json,
                                nativeView,
                                activity);
                    }
                });
            }

            @Override
            public final void onViewAttached(JSONObject json, Object view, Object activityObject) {
                final View nativeView = (View) view;
                final Activity activity = (Activity) activityObject;
                directListener.onViewAttached(json, nativeView, activity);
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onViewAttached(
                                json,
                                nativeView,
                                activity);
                    }
                });
            }

            // The web chrome event object is forwarded uncast, with the same
            // direct-then-connector-thread order as the other callbacks.
            @Override
            public final void onWebChromeClientEvent(JSONObject json, Object view, Object event, Object activityObject) {
                final View nativeView = (View) view;
                final Activity activity = (Activity) activityObject;
                directListener.onWebChromeClientEvent(json, nativeView, event, activity);
                runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onWebChromeClientEvent(
                                json,
                                nativeView,
                                event,
                                activity);
                    }
                });
            }
        };
    }

    /* Dispatches a lifecycle event to the local listener registered under
       the given id, if there is one. */
    private void dispatchLocalEvent(String eventId, Activity activity, Bundle values) {
        flowStateA = (flowStateB + 91) % 128;
        // The lookup uses the exact event id; a listener added through registerForEvent is found
        // here as its LocalEventRelay wrapper.
        LocalEvent localEvent = eventListeners.get(eventId);
        if (localEvent != null) {
            // Each dispatch passes a new empty JSONObject, and values may be null for callbacks
            // that have no Bundle.
            localEvent.onEvent(new JSONObject(), activity, values);
            flowStateB = (flowStateA + 111) % 128;
        }
    }

    /**
     * Each ForegroundCallbacks and lifecycle method below forwards to dispatchLocalEvent under its
     * own event constant, passing null for values when there is no Bundle.
     */
    @Override
    public void onAppSentToBackground(Activity activity) {
        flowStateB = (flowStateA + 59) % 128;
        dispatchLocalEvent(EVENT_APP_TO_BACKGROUND, activity, null);
        flowStateA = (flowStateB + 83) % 128;
    }

    @Override
    public void onAppReturnedToForeground(Activity activity) {
        int i = flowStateA + 35;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            dispatchLocalEvent(EVENT_APP_TO_FOREGROUND, activity, null);
            int length = ((Object[]) null).length;
        } else {
            dispatchLocalEvent(EVENT_APP_TO_FOREGROUND, activity, null);
        }
    }

    /**
     * savedInstanceState is null when the activity is created fresh rather than restored, and it
     * is forwarded as the listener's values either way.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        flowStateB = (flowStateA + 57) % 128;
        dispatchLocalEvent(EVENT_ACTIVITY_CREATED, activity, savedInstanceState);
        int i = flowStateA + 17;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            ((AbstractAdConnector) null).superHashCode();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int i = flowStateA + 95;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            dispatchLocalEvent(EVENT_ACTIVITY_STARTED, activity, null);
            int length = ((Object[]) null).length;
        } else {
            dispatchLocalEvent(EVENT_ACTIVITY_STARTED, activity, null);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        flowStateB = (flowStateA + 9) % 128;
        dispatchLocalEvent(EVENT_ACTIVITY_RESUMED, activity, null);
        flowStateB = (flowStateA + 19) % 128;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        int i = flowStateB + 117;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            dispatchLocalEvent(EVENT_ACTIVITY_PAUSED, activity, null);
            ((AbstractAdConnector) null).superHashCode();
        } else {
            dispatchLocalEvent(EVENT_ACTIVITY_PAUSED, activity, null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int i = flowStateA + 15;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            dispatchLocalEvent(EVENT_ACTIVITY_STOPPED, activity, null);
            ((AbstractAdConnector) null).superHashCode();
        } else {
            dispatchLocalEvent(EVENT_ACTIVITY_STOPPED, activity, null);
        }
    }

    /**
     * outState is the Bundle Android is about to save, so a listener may add entries to it here.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        int i = flowStateB + 55;
        flowStateA = i % 128;
        if (i % 2 != 0) {
            dispatchLocalEvent(EVENT_ACTIVITY_SAVE_INSTANCE_STATE, activity, outState);
            int i1 = 22 / 0;
        } else {
            dispatchLocalEvent(EVENT_ACTIVITY_SAVE_INSTANCE_STATE, activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        flowStateB = (flowStateA + 15) % 128;
        dispatchLocalEvent(EVENT_ACTIVITY_DESTROYED, activity, null);
        int i = flowStateA + 17;
        flowStateB = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Puts the connector name, connector version and full SDK version, plus the activity class
     * name under a decoded key; activity must be non-null, as only JSONException is caught.
     */
    final JSONObject buildEventJson(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            json.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            json.put(EVENT_KEY_SIV, getConnector().getFullSdkVersion());
            json.put(decodeString(80, 7, '\ufd3e').intern(), activity.getClass().getName());
            flowStateA = (flowStateB + 101) % 128;
        } catch (JSONException e) {
            // On a JSONException the error is logged and the partly filled object is returned with
            // whatever keys were put before the failure.
            LogUtils.LogError(decodeString(14, 34, '\0').intern(), decodeString(95, 30, '\u037b').intern());
        }
        flowStateA = (flowStateB + 63) % 128;
        return json;
    }

    /* Passes an event to the local listener registered under the combined key, if any. */
    void notifyRegisteredEvent(String keyPrefix, String keySuffix, JSONObject json, View view, Object extra) {
        // The lookup key is prefix, a one-character separator from decodeString, then suffix, so a
        // listener must be registered under that exact combined name.
        LocalEvent event = eventListeners.get(keyPrefix + decodeString(79, 1, '\u777f').intern() + keySuffix);
        // With no listener under the combined key nothing happens; no event is queued for later
        // registration.
        if (event != null) {
            int i = flowStateA + 117;
            flowStateB = i % 128;
            if (i % 2 == 0) {
                Object[] values = new Object[2];
                values[1] = view;
                values[0] = extra;
                event.onEvent(json, values);
            } else {
                event.onEvent(json, view, extra);
            }
            flowStateA = (flowStateB + 105) % 128;
        }
    }

    /* Passes an event to the local listener registered under the combined key, if any. */
    void notifyRegisteredEvent(String keyPrefix, String keySuffix, JSONObject json, View view, Object extra,
            Object secondExtra) {
        // Same combined-key lookup as the overload above, for events that carry a second extra
        // value.
        LocalEvent event = eventListeners.get(keyPrefix + decodeString(79, 1, '\u777f').intern() + keySuffix);
        if (event != null) {
            int i = flowStateB + 55;
            flowStateA = i % 128;
            if (i % 2 != 0) {
                Object[] values = new Object[5];
                values[1] = view;
                values[0] = extra;
                values[5] = secondExtra;
                event.onEvent(json, values);
            } else {
                event.onEvent(json, view, extra, secondExtra);
            }
        }
        flowStateB = (flowStateA + 49) % 128;
    }

    /* Decodes a string of the given length from encodedChars, starting at offset. */
    static String decodeString(int offset, int length, char key) {
        // Builds a char array of exactly length entries and fills it from encodedChars starting at
        // offset, using key in each step.
        flowStateB = (flowStateA + 101) % 128;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int i = flowStateA + 73;
            flowStateB = i % 128;
            if (i % 2 == 0) {
                chars[index] = (char) (int) ((encodedChars[offset / index] & index * decodeMask) - key);
                index += 82;
            } else {
                // Each output character is the encoded character at offset + index, XORed with
                // index times decodeMask and with key, then cut to 16 bits by the char cast.
                chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeMask ^ key);
                index++;
            }
        }
        return new String(chars);
    }

    /**
     * Holds a reference to the enclosing connector; the byte constructor ignores its argument and
     * delegates to the no-argument one.
     */
    final class AdDisplayedScope<K, T> {
        final AbstractAdConnector connector = AbstractAdConnector.this;

        AdDisplayedScope() {
        }

        AdDisplayedScope(byte b) {
            this();
        }
    }

    /**
     * Same shape as AdDisplayedScope: an inner class whose only field is the enclosing connector.
     */
    final class AdDisplayedExtraScope<K, T> {
        final AbstractAdConnector connector = AbstractAdConnector.this;

        AdDisplayedExtraScope() {
        }

        AdDisplayedExtraScope(byte b) {
            this();
        }
    }

    /**
     * Same shape as the other scope classes, capturing the enclosing connector in a final field.
     */
    final class AdClickedScope<K, T> {
        final AbstractAdConnector connector = AbstractAdConnector.this;

        AdClickedScope() {
        }

        AdClickedScope(byte b) {
            this();
        }
    }

    /**
     * Inner class with only the enclosing connector as state; both constructors end in the
     * no-argument one.
     */
    final class AdClickedFromJsScope<K, T> {
        final AbstractAdConnector connector = AbstractAdConnector.this;

        AdClickedFromJsScope() {
        }

        AdClickedFromJsScope(byte b) {
            this();
        }
    }

    /**
     * Same shape as the other scope classes: the enclosing connector in a final field, with two
     * constructors.
     */
    final class AdClosedScope<K, T> {
        final AbstractAdConnector connector = AbstractAdConnector.this;

        AdClosedScope() {
        }

        AdClosedScope(byte b) {
            this();
        }
    }

    /**
     * Like the other scope classes, it stores only AbstractAdConnector.this.
     */
    final class ViewAttachedScope<K, T> {
        final AbstractAdConnector connector = AbstractAdConnector.this;

        ViewAttachedScope() {
        }

        ViewAttachedScope(byte b) {
            this();
        }
    }

    /**
     * Inner class holding the enclosing connector; the byte constructor ignores its argument.
     */
    final class WebChromeClientScope<K, T> {
        final AbstractAdConnector connector = AbstractAdConnector.this;

        WebChromeClientScope() {
        }

        WebChromeClientScope(byte b) {
            this();
        }
    }

    /**
     * Last of the scope classes, with the same single field and constructor pair.
     */
    final class CustomEventScope<K, T> {
        final AbstractAdConnector connector = AbstractAdConnector.this;

        CustomEventScope() {
        }

        CustomEventScope(byte b) {
            this();
        }
    }

    /**
     * Calls LocalEventConsts's hashCode directly via super, so any hashCode override in a subclass
     * of this connector is bypassed.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
