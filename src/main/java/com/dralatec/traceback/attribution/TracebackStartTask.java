package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class TracebackStartTask extends SafeRunnable {
    private static int sequenceSeed = 0;
    private static int sequenceStep = 1;
    private static long xorKey = -6022384553456604246L;
    final DralatecTracebackImpl outer;
    private Application application;
    private boolean debugMode;
    private Activity activity;
    private String appKey;
    private boolean offlineMode;
    private boolean enableCrossPromotion;
    private String userId;
    private boolean enableReporting;

    TracebackStartTask(DralatecTracebackImpl impl, Application application, boolean debugMode, Activity activity, String appKey, boolean enableReporting, boolean offlineMode, boolean enableCrossPromotion, String userId) {
        super();
        this.outer = impl;
        this.application = application;
        this.debugMode = debugMode;
        this.activity = activity;
        this.appKey = appKey;
        this.enableReporting = enableReporting;
        this.offlineMode = offlineMode;
        this.enableCrossPromotion = enableCrossPromotion;
        this.userId = userId;
    }

    @Override
    public final void safeRun() {
        sequenceSeed = (sequenceStep + 37) % 128;
        try {
            LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern());
            BroadcastManager.getInstance(this.application.getApplicationContext()).register();
            DralatecTracebackImpl.setDebugMode(this.outer, this.debugMode);
            if (this.debugMode) {
                sequenceStep = (sequenceSeed + 61) % 128;
                LogUtils.ExtLogError(decodeString("").intern(), decodeString("").intern());
            }

            try {
                Class.forName(decodeString("").intern());
            } catch (Throwable ignored) {
            }

            DeviceInfo.updateScreenSize(this.activity);
            DralatecTracebackImpl.getSettingsHolder(this.outer).setAppKey(this.appKey);
            DralatecTracebackImpl.getSettingsHolder(this.outer).setReportingEnabled(this.enableReporting);
            DralatecTracebackImpl.getSettingsHolder(this.outer).setOfflineMode(this.offlineMode);
            DralatecTracebackImpl.getSettingsHolder(this.outer).setCrossPromotionEnabled(this.enableCrossPromotion);
            final Context appContext = this.application.getApplicationContext();
            DralatecTracebackImpl.setAppContext(this.outer, appContext);
            DralatecTracebackImpl.setTraceStore(this.outer, new TraceStore(appContext));
            DralatecTracebackImpl.setEventSender(this.outer, new EventSender(appContext, DralatecTracebackImpl.getConfig(this.outer).getKey(), ""));

            final EventQueue eventQueue = DralatecTracebackImpl.createEventQueue(this.outer, new EventQueue(appContext, DralatecTracebackImpl.getAppInfo(this.outer), DralatecTracebackImpl.getConfig(this.outer), DralatecTracebackImpl.getSettingsHolder(this.outer), DralatecTracebackImpl.getDeviceInfo(this.outer)));
            DralatecTracebackImpl.setRemoteValueLoader(this.outer, new RemoteValueLoader(appContext, eventQueue, DralatecTracebackImpl.getAppInfo(this.outer), DralatecTracebackImpl.getConfig(this.outer).getDefaults()));
            eventQueue.dispatch(DralatecTracebackImpl.getSessionKey(this.outer), new SettingsLoadedCallback(this));
            eventQueue.addListener(new RemoteConfigApplier(this), true);
            WebViewHelper.setConfig(DralatecTracebackImpl.getRemoteConfig(this.outer).getSettingsData());
            DralatecTracebackImpl.initWebView(this.outer, appContext);
            DralatecTracebackImpl.setEventManager(this.outer, new EventManager(appContext, DralatecTracebackImpl.getSettingsHolder(this.outer), DralatecTracebackImpl.getConfig(this.outer), this.activity != null));
            DralatecTracebackImpl.getEventManager(this.outer).setSettings(DralatecTracebackImpl.getRemoteConfig(this.outer).getStats(DralatecTracebackImpl.getDeviceInfo(this.outer)), false);
            if (DralatecTracebackImpl.isMonitoringEnabled(this.outer)) {
                DralatecTracebackImpl.getEventManager(this.outer).addEventListener(new BuiltEventLogger(this));
                sequenceStep = (sequenceSeed + 37) % 128;
            }

            DralatecTracebackImpl.getEventManager(this.outer).addCallback(new EventBatchUploader(this));
            new TrackerFactory();
            DralatecTracebackImpl.setTracker(this.outer, TrackerFactory.create(appContext, DralatecTracebackImpl.getEventManager(this.outer)));
            DralatecTracebackImpl.initLayoutTracking(this.outer, appContext);
            DralatecTracebackImpl.setConnectorManager(this.outer, new ConnectorManager(appContext, eventQueue, DralatecTracebackImpl.getSessionKey(this.outer), DralatecTracebackImpl.getEventManager(this.outer), this.offlineMode));
            LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern() + DralatecTracebackImpl.getConfig(this.outer).getName());

            // The user is registered against the activity when one was given, else against the application context
            Context registerContext;
            boolean fromActivity = false;
            if (this.activity != null) {
                sequenceStep = (sequenceSeed + 69) % 128;
                registerContext = this.activity;
            } else {
                registerContext = appContext;
            }
            if (this.activity != null) {
                sequenceSeed = (sequenceStep + 115) % 128;
                fromActivity = true;
            }

            DralatecTracebackImpl.registerUser(this.outer, registerContext, this.userId, fromActivity);
            DralatecTracebackImpl.getRemoteConfig(this.outer).sendRequest();
            if (this.enableCrossPromotion) {
                DralatecTracebackImpl.getCrossPromotion(this.outer).init(appContext);
            }

            DralatecTracebackImpl.initAdIds(this.outer, appContext);
            DralatecTracebackImpl.completeInit(this.outer);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, true);
        }
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String encoded) {
        char[] chars;
        if (encoded != null) {
            sequenceStep = (sequenceSeed + 3) % 128;
            chars = encoded.toCharArray();
            if (sequenceStep % 2 == 0) {
                throw null;
            }
        } else {
            chars = null;
        }

        char[] decoded = CharShuffler.shuffle(xorKey, chars);
        for (int index = 4; index < decoded.length; index++) {
            decoded[index] = (char) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * xorKey);
        }

        String result = new String(decoded, 4, decoded.length - 4);
        sequenceStep = (sequenceSeed + 81) % 128;
        if (sequenceStep % 2 == 0) {
            ((TracebackStartTask) null).superHashCode();
        }

        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
