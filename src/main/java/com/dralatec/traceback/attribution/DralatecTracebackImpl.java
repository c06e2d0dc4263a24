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
 * {@code TracebackStartTask}, posted to the main thread; the static accessors are the ones that work reads
 * and writes through.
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
        this.monitoringEnabled = debugMode;
        ThreadHelper.postToMain(new TracebackStartTask(this, application, debugMode, activity, appKey,
                enableReporting, offlineMode, enableCrossPromotion, userId));
    }

    /** Hands the app's ad listener to the connectors, now or once start-up has made them. */
    public synchronized void setAdListener(AdListener listener) {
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

    static void setDebugMode(DralatecTracebackImpl impl, boolean debugMode) {
        impl.debugMode = debugMode;
        LogUtils.logDebug = debugMode;
    }

    static boolean isDebugMode(DralatecTracebackImpl impl) {
        return impl.debugMode;
    }

    static boolean isMonitoringEnabled(DralatecTracebackImpl impl) {
        return impl.monitoringEnabled;
    }

    static synchronized AppSettings getSettingsHolder(DralatecTracebackImpl impl) {
        if (impl.settingsHolder == null) {
            impl.settingsHolder = new AppSettings();
        }
        return impl.settingsHolder;
    }

    static synchronized ServerConfig getConfig(DralatecTracebackImpl impl) {
        if (impl.config == null) {
            impl.config = new ServerConfig();
        }
        return impl.config;
    }

    static void setAppContext(DralatecTracebackImpl impl, Context appContext) {
        impl.appContext = appContext;
    }

    static Context getAppContext(DralatecTracebackImpl impl) {
        return impl.appContext;
    }

    static void setTraceStore(DralatecTracebackImpl impl, TraceStore traceStore) {
        impl.traceStore = traceStore;
        traceStore.start();
    }

    static TraceStore getTraceStore(DralatecTracebackImpl impl) {
        return impl.traceStore;
    }

    static void setEventSender(DralatecTracebackImpl impl, EventSender eventSender) {
        impl.eventSender = eventSender;
    }

    static EventQueue setEventQueue(DralatecTracebackImpl impl, EventQueue eventQueue) {
        impl.eventQueue = eventQueue;
        return eventQueue;
    }

    static EventQueue getEventQueue(DralatecTracebackImpl impl) {
        return impl.eventQueue;
    }

    static void setRemoteValueLoader(DralatecTracebackImpl impl, RemoteValueLoader remoteValueLoader) {
        impl.remoteValueLoader = remoteValueLoader;
    }

    static RemoteValueLoader getRemoteValueLoader(DralatecTracebackImpl impl) {
        return impl.remoteValueLoader;
    }

    static void setEventManager(DralatecTracebackImpl impl, EventManager eventManager) {
        impl.eventManager = eventManager;
    }

    static EventManager getEventManager(DralatecTracebackImpl impl) {
        return impl.eventManager;
    }

    static void setTracker(DralatecTracebackImpl impl, AnalyticsTracker tracker) {
        impl.tracker = tracker;
    }

    static AnalyticsTracker getTracker(DralatecTracebackImpl impl) {
        return impl.tracker;
    }

    static void setConnectorManager(DralatecTracebackImpl impl, ConnectorManager connectorManager) {
        synchronized (impl) {
            impl.connectorManager = connectorManager;
            if (impl.adListener != null) {
                connectorManager.addAdListener(impl.adListener);
            }
        }
        ErrorReporter.setReporter(connectorManager.getAdEventSender());
    }

    static ConnectorManager getConnectorManager(DralatecTracebackImpl impl) {
        return impl.connectorManager;
    }

    static void initWebView(DralatecTracebackImpl impl, Context context) {
        WebView.setWebContentsDebuggingEnabled(impl.debugMode);
    }

    static void initActivityTracker(DralatecTracebackImpl impl, Context context) {
        ActivityTracker.getInstance().initialize(impl.application, impl.activity);
    }

    static void registerUser(DralatecTracebackImpl impl, Context context, String userId, boolean fromActivity)
            throws JSONException {
        JSONObject user = new JSONObject();
        user.put(StringDecoder.userIdKey, userId);
        user.put(StringDecoder.fromActivityKey, fromActivity);
        impl.tracker.onEvent(context, user);
        impl.eventManager.queueEvent(StringDecoder.userEventName, user);
    }

    static void initAdIds(DralatecTracebackImpl impl, Context context) {
        AdIds.loadIds(context);
    }

    static void completeInit(DralatecTracebackImpl impl) {
        impl.remoteValueLoader.flushPending();
    }
}
