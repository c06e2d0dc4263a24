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
    final DralatecTracebackImpl impl;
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
        this.impl = impl;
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
            DralatecTracebackImpl.setDebugMode(this.impl, this.debugMode);
            if (this.debugMode) {
                sequenceStep = (sequenceSeed + 61) % 128;
                LogUtils.ExtLogError(decodeString("").intern(), decodeString("").intern());
            }

            try {
                Class.forName(decodeString("").intern());
            } catch (Throwable ignored) {
            }

            DeviceInfo.updateScreenSize(this.activity);
            DralatecTracebackImpl.getSettingsHolder(this.impl).setAppKey(this.appKey);
            DralatecTracebackImpl.getSettingsHolder(this.impl).setReportingEnabled(this.enableReporting);
            DralatecTracebackImpl.getSettingsHolder(this.impl).setOfflineMode(this.offlineMode);
            DralatecTracebackImpl.getSettingsHolder(this.impl).setCrossPromotionEnabled(this.enableCrossPromotion);
            final Context appContext = this.application.getApplicationContext();
            DralatecTracebackImpl.setAppContext(this.impl, appContext);
            DralatecTracebackImpl.setTraceStore(this.impl, new TraceStore(appContext));
            DralatecTracebackImpl.setEventSender(this.impl, new EventSender(appContext, DralatecTracebackImpl.getConfig(this.impl).getKey(), ""));

            final EventQueue eventQueue = DralatecTracebackImpl.setEventQueue(this.impl, new EventQueue(appContext, DralatecTracebackImpl.getTraceStore(this.impl), DralatecTracebackImpl.getConfig(this.impl), DralatecTracebackImpl.getSettingsHolder(this.impl), DralatecTracebackImpl.isDebugMode(this.impl)));
            DralatecTracebackImpl.setRemoteValueLoader(this.impl, new RemoteValueLoader(appContext, eventQueue, DralatecTracebackImpl.getTraceStore(this.impl), DralatecTracebackImpl.getConfig(this.impl).getBaseUrl()));
            eventQueue.dispatch(DralatecTracebackImpl.getRemoteValueLoader(this.impl), new SettingsLoadedCallback(this));
            eventQueue.addListener(new RemoteConfigApplier(this), true);
            WebViewHelper.setConfig(DralatecTracebackImpl.getEventQueue(this.impl).getSessionId());
            DralatecTracebackImpl.initWebView(this.impl, appContext);
            DralatecTracebackImpl.setEventManager(this.impl, new EventManager(appContext, DralatecTracebackImpl.getSettingsHolder(this.impl), DralatecTracebackImpl.getConfig(this.impl), this.activity != null));
            DralatecTracebackImpl.getEventManager(this.impl).setSettings(DralatecTracebackImpl.getEventQueue(this.impl).getStats(DralatecTracebackImpl.isDebugMode(this.impl)), false);
            if (DralatecTracebackImpl.isMonitoringEnabled(this.impl)) {
                DralatecTracebackImpl.getEventManager(this.impl).addEventListener(new BuiltEventLogger(this));
                sequenceStep = (sequenceSeed + 37) % 128;
            }

            DralatecTracebackImpl.getEventManager(this.impl).addCallback(new EventBatchUploader(this));
            new TrackerFactory();
            DralatecTracebackImpl.setTracker(this.impl, TrackerFactory.create(appContext, DralatecTracebackImpl.getEventManager(this.impl)));
            DralatecTracebackImpl.initActivityTracker(this.impl, appContext);
            DralatecTracebackImpl.setConnectorManager(this.impl, new ConnectorManager(appContext, eventQueue, DralatecTracebackImpl.getRemoteValueLoader(this.impl), DralatecTracebackImpl.getEventManager(this.impl), this.offlineMode));
            LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern() + DralatecTracebackImpl.getConfig(this.impl).getName());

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

            DralatecTracebackImpl.registerUser(this.impl, registerContext, this.userId, fromActivity);
            DralatecTracebackImpl.getEventQueue(this.impl).sendRequest();
            if (this.enableCrossPromotion) {
                DralatecTracebackImpl.getTracker(this.impl).init(appContext);
            }

            DralatecTracebackImpl.initAdIds(this.impl, appContext);
            DralatecTracebackImpl.completeInit(this.impl);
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
