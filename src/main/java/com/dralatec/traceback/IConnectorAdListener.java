/*
 * Declares what a connector's ad listener offers its integration. This covers its lifecycle, and
 * access to its connector, context and agent. It also covers ad-handler setup for Activity,
 * window-view and plain-view ads, event sending and local-event registration, and scheduling on
 * the main and connector threads. Many members repeat an IAgent or DralatecConnector member with
 * the same parameters, such as the frame-listener and replace hooks, getWebViewJs,
 * callUtilsJsFunction and getRemoteConfig. The older JSONObject-only listener setup and remove
 * methods are deprecated in favour of the ad-handler methods.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/** A connector's ad listener: ad handlers, events, threads, remote config, listener hooks, reflection. */
public interface IConnectorAdListener {
    void setupListeners();

    void register();

    void destroy();

    DralatecConnector getConnector();

    Context getContext();

    IAgent getAgent();

    /**
     * An added expander can supply extra data to merge into an event before it is sent, per
     * ConnectorEventExpander.
     */
    void addEventExpander(ConnectorEventExpander expander);

    @Deprecated
    void setupActivityListener(JSONObject params);

    @Deprecated
    void removeActivityListener(JSONObject params);

    @Deprecated
    void setupWindowViewListener(JSONObject params);

    @Deprecated
    void removeWindowViewListener(JSONObject params);

    @Deprecated
    void setupViewListeners(JSONObject params);

    @Deprecated
    void setupViewListeners(JSONObject params, ViewFilter viewFilter);

    @Deprecated
    void removeViewListeners(JSONObject params);

    void setupFrameListener(FrameListener listener);

    void removeFrameListener(FrameListener listener);

    /**
     * Each ad-handler family takes one or two listeners of its own kind. The view family also
     * accepts an optional ViewFilter. Each family has a clear method without parameters.
     */
    void setupActivityAdHandler(JSONObject params, IActivityAdListener firstListener);

    void setupActivityAdHandler(JSONObject params, IActivityAdListener firstListener,
            IActivityAdListener secondListener);

    void clearActivityAdHandlers();

    void setupWindowViewAdHandler(JSONObject params, IWindowViewAdListener firstListener);

    void setupWindowViewAdHandler(JSONObject params, IWindowViewAdListener firstListener,
            IWindowViewAdListener secondListener);

    void clearWindowViewAdHandlers();

    void setupViewAdsHandler(JSONObject params, IViewAdListener firstListener);

    void setupViewAdsHandler(JSONObject params, IViewAdListener firstListener, IViewAdListener secondListener);

    void setupViewAdsHandler(JSONObject params, IViewAdListener firstListener, ViewFilter viewFilter);

    void setupViewAdsHandler(JSONObject params, IViewAdListener firstListener, IViewAdListener secondListener,
            ViewFilter viewFilter);

    void clearViewAdsHandlers();

    JSONObject getCurrentJson();

    void setCurrentJson(JSONObject currentJson);

    /**
     * eventType takes the event-type constants of LocalEventConsts, such as EVENT_AD_DISPLAYED or
     * EVENT_AD_CLICKED.
     */
    void sendEvent(String eventType, JSONObject json);

    /**
     * Both registration methods take a LocalEvent whose onEvent receives the data. The second
     * names the main thread as where it is registered to run.
     */
    void registerForEvent(String eventName, LocalEvent listener);

    void registerForEventOnMainThread(String eventName, LocalEvent listener);

    void onCallbackReceived(CallbackSafeRunnable callbackSafeRunnable);

    /**
     * The flag tells whether the callback arrived on the main thread; the single-argument overload
     * leaves that unstated.
     */
    void onCallbackReceived(CallbackSafeRunnable callbackSafeRunnable, boolean fromMainThread);

    /**
     * The run and post methods come in pairs for both the main and the connector thread. The
     * delayed forms take their delay in milliseconds.
     */
    void runOnMainThread(SafeRunnable runnable);

    void postOnMainThread(SafeRunnable runnable);

    /**
     * Deprecated twin of postDelayedOnMainThread with the same parameters.
     */
    @Deprecated
    void postDeplayedOnMainThread(SafeRunnable runnable, long delayMs);

    void postDelayedOnMainThread(SafeRunnable runnable, long delayMs);

    void runOnConnectorThread(SafeRunnable runnable);

    void postOnConnectorThread(SafeRunnable runnable);

    void postDelayedOnConnectorThread(SafeRunnable runnable, long delayMs);

    String getWebViewJs();

    void callUtilsJsFunction(JsCallback callback, String function, Object... params);

    JSONObject getRemoteConfig();

    /**
     * Config lookups come in pairs: a Json getter returns a whole section of the remote config,
     * and an Array getter returns one key's array.
     */
    JSONObject getConfigRegexJson();

    JSONArray getConfigRegexArray(String key);

    JSONObject getConfigQueryParamsJson();

    JSONArray getConfigQueryParamArray(String key);

    JSONObject getConfigKeysJson();

    JSONArray getConfigKeyArray(String key);

    /**
     * These helpers take a config key where the matching IAgent methods take the JSONArray itself.
     */
    String getFirstValueForArrayKey(JSONObject jsonObject, String key);

    String getFirstMatchForRegexArrayKey(String input, String key);

    boolean matchesOneFromRegexJson(String input, String regexPropertyName);

    String getFirstQueryParamForArrayKey(String url, String key);

    void replaceOnClickListener(View nativeView, View.OnClickListener overrideListener);

    void replaceOnTouchListener(View nativeView, View.OnTouchListener overrideListener);

    void replaceOnMediaCompletionListener(View nativeView, MediaPlayer.OnCompletionListener overrideListener);

    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener overrideListener);

    void replaceOnMediaPreparedListener(View nativeView, MediaPlayer.OnPreparedListener overrideListener);

    <T> T getObject(Class typeClass, FieldDefinition fieldDefinition);

    <T> T getObject(Class typeClass, FieldDefinition fieldDefinition, T defaultValue);

    <T> T getObject(Class typeClass, Object objectInstance, FieldDefinition fieldDefinition);

    <T> T getObject(Class typeClass, Object objectInstance, FieldDefinition fieldDefinition, T defaultValue);
}
