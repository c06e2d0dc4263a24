/*
 * Holds the library's single shared state, which is made on first use and filled in step by step.
 * init records the application and activity and posts TracebackStartTask to the main thread. That
 * task is expected to set the components through the package-private setters and then run the
 * init* and completeInit steps. Until a component is set, its getter returns null, and the steps
 * that use it (registerUser, completeInit) throw a NullPointerException.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's state behind {@link com.dralatec.traceback.DralatecTraceback}. Its start-up work is
 * {@code TracebackStartTask}, posted to the main thread; the package-private methods below are how that task reads and
 * writes this state.
 */
public final class DralatecTracebackImpl {
    private static DralatecTracebackImpl instance;

    private AppSettings settingsHolder;
    private ServerConfig config;
    private boolean debugMode;
    private boolean monitoringEnabled;
    private Application application;
    private Activity activity;
    private Context appContext;
    private TraceStore traceStore;
    private EventSender eventSender;
    private EventQueue eventQueue;
    private RemoteValueLoader remoteValueLoader;
    private EventManager eventManager;
    private AnalyticsTracker tracker;
    private ConnectorManager connectorManager;
    private AdListener adListener;

    public static synchronized DralatecTracebackImpl getInstance() {
        if (instance == null) {
            instance = new DralatecTracebackImpl();
        }
        return instance;
    }

    public void init(Application application, Activity activity, String appKey, String userId, boolean debugMode,
                     boolean enableReporting, boolean offlineMode, boolean enableCrossPromotion) {
        this.application = application;
        this.activity = activity;
        // Monitoring follows the debug flag given to init, but the debugMode field itself changes
        // only through setDebugMode.
        this.monitoringEnabled = debugMode;
        ThreadHelper.postToMain(new TracebackStartTask(this, application, debugMode, activity, appKey,
                enableReporting, offlineMode, enableCrossPromotion, userId));
    }

    /** Hands the app's ad listener to the connectors, now or once start-up has made them. */
    public synchronized void setAdListener(AdListener listener) {
        // Both this method and setConnectorManager hold this object's lock. A listener given
        // before the manager exists is stored and added when the manager is set, and one given
        // afterwards is added here, so neither order loses it.
        adListener = listener;
        if (connectorManager != null) {
            connectorManager.addAdListener(listener);
        }
    }

    public RemoteValueLoader getRemoteValueLoader() {
        return remoteValueLoader;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        // This also switches LogUtils' debug logging for the whole process.
        LogUtils.logDebug = debugMode;
    }

    boolean isDebugMode() {
        return this.debugMode;
    }

    boolean isMonitoringEnabled() {
        return this.monitoringEnabled;
    }

    AppSettings getSettingsHolder() {
        // The settings and config are created lazily under the class lock, not the instance lock
        // that the listener methods use.
        synchronized (DralatecTracebackImpl.class) {
            if (this.settingsHolder == null) {
                this.settingsHolder = new AppSettings();
            }
            return this.settingsHolder;
        }
    }

    ServerConfig getConfig() {
        synchronized (DralatecTracebackImpl.class) {
            if (this.config == null) {
                this.config = new ServerConfig();
            }
            return this.config;
        }
    }

    void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    Context getAppContext() {
        return this.appContext;
    }

    void setTraceStore(TraceStore traceStore) {
        this.traceStore = traceStore;
        // The store is started as soon as it is handed over, so the caller must not start it
        // again.
        traceStore.start();
    }

    TraceStore getTraceStore() {
        return this.traceStore;
    }

    void setEventSender(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    EventQueue setEventQueue(EventQueue eventQueue) {
        this.eventQueue = eventQueue;
        // Returning the queue lets the caller assign and store it in one expression.
        return eventQueue;
    }

    EventQueue getEventQueue() {
        return this.eventQueue;
    }

    void setRemoteValueLoader(RemoteValueLoader remoteValueLoader) {
        this.remoteValueLoader = remoteValueLoader;
    }

    void setEventManager(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    void setTracker(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    AnalyticsTracker getTracker() {
        return this.tracker;
    }

    void setConnectorManager(ConnectorManager connectorManager) {
        synchronized (this) {
            this.connectorManager = connectorManager;
            if (this.adListener != null) {
                connectorManager.addAdListener(this.adListener);
            }
        }
        // This runs outside the lock, so the error reporter sends its reports through this
        // manager's ad event sender.
        ErrorReporter.setReporter(connectorManager.getAdEventSender());
    }

    ConnectorManager getConnectorManager() {
        return this.connectorManager;
    }

    void initWebView(Context context) {
        // WebView remote debugging follows debugMode as it stands now, so setDebugMode must run
        // first for the flag to apply.
        WebView.setWebContentsDebuggingEnabled(this.debugMode);
    }

    void initActivityTracker(Context context) {
        // This uses the application and activity that init stored, not the context passed in.
        ActivityTracker.getInstance().initialize(this.application, this.activity);
    }

    void registerUser(Context context, String userId, boolean fromActivity)
            throws JSONException {
        JSONObject user = new JSONObject();
        user.put(StringDecoder.userIdKey, userId);
        user.put(StringDecoder.fromActivityKey, fromActivity);
        // The same user object, holding the id and whether the call came from an activity, goes to
        // the tracker and is queued under the user event name. Both the tracker and the event
        // manager must already be set.
        this.tracker.onEvent(context, user);
        this.eventManager.queueEvent(StringDecoder.userEventName, user);
    }

    void initAdIds(Context context) {
        AdIds.loadIds(context);
    }

    void completeInit() {
        // Requires the remote value loader to be set; it flushes whatever the loader has been
        // holding back.
        this.remoteValueLoader.flushPending();
    }
}
