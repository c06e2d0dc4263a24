/*
 * Runs a startup sequence as a SafeRunnable from arguments captured at construction. It first
 * stores those arguments in the implementation's settings holder, then builds the trace store,
 * event sender, event queue, remote value loader, event manager, tracker and connector manager in
 * dependency order, each wired to objects made before it. After registering the user and sending a
 * queued request it ends with initAdIds and completeInit. Any Exception along the way goes to
 * ErrorReporter with true as the last flag, and the remaining steps are skipped.
 */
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

    /**
     * Only captures the arguments; no setup happens until safeRun.
     */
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
            // Broadcast registration comes first and uses the application context, not the
            // activity.
            BroadcastManager.getInstance(this.application.getApplicationContext()).register();
            this.impl.setDebugMode(this.debugMode);
            if (this.debugMode) {
                sequenceStep = (sequenceSeed + 61) % 128;
                LogUtils.ExtLogError(decodeString("").intern(), decodeString("").intern());
            }

            // If this class lookup fails, the Throwable is ignored and startup continues either
            // way.
            try {
                Class.forName(decodeString("").intern());
            } catch (Throwable ignored) {
            }

            DeviceInfo.updateScreenSize(this.activity);
            // Settings go in before the queue and event manager are built, since both receive the
            // settings holder.
            this.impl.getSettingsHolder().setAppKey(this.appKey);
            this.impl.getSettingsHolder().setReportingEnabled(this.enableReporting);
            this.impl.getSettingsHolder().setOfflineMode(this.offlineMode);
            this.impl.getSettingsHolder().setCrossPromotionEnabled(this.enableCrossPromotion);
            final Context appContext = this.application.getApplicationContext();
            this.impl.setAppContext(appContext);
            // The trace store must exist before the event queue and remote value loader, which
            // read it back through getTraceStore.
            this.impl.setTraceStore(new TraceStore(appContext));
            this.impl.setEventSender(new EventSender(appContext, this.impl.getConfig().getKey(), ""));

            // The value returned by setEventQueue is the queue used below for the loader, the
            // dispatch, the listener and the connector manager.
            final EventQueue eventQueue = this.impl.setEventQueue(new EventQueue(appContext, this.impl.getTraceStore(), this.impl.getConfig(), this.impl.getSettingsHolder(), this.impl.isDebugMode()));
            this.impl.setRemoteValueLoader(new RemoteValueLoader(appContext, eventQueue, this.impl.getTraceStore(), this.impl.getConfig().getBaseUrl()));
            // The loader is dispatched through the queue with a settings-loaded callback, and
            // RemoteConfigApplier is then registered; both receive this task.
            eventQueue.dispatch(this.impl.getRemoteValueLoader(), new SettingsLoadedCallback(this));
            eventQueue.addListener(new RemoteConfigApplier(this), true);
            // The web view helper gets the queue's session id before initWebView runs.
            WebViewHelper.setConfig(this.impl.getEventQueue().getSessionId());
            this.impl.initWebView(appContext);
            // The last argument tells the event manager whether an activity was supplied.
            this.impl.setEventManager(new EventManager(appContext, this.impl.getSettingsHolder(), this.impl.getConfig(), this.activity != null));
            this.impl.getEventManager().setSettings(this.impl.getEventQueue().getStats(this.impl.isDebugMode()), false);
            // The logging listener is added only when monitoring is on, while the batch uploader
            // callback below is added in every case.
            if (this.impl.isMonitoringEnabled()) {
                this.impl.getEventManager().addEventListener(new BuiltEventLogger(this));
                sequenceStep = (sequenceSeed + 37) % 128;
            }

            this.impl.getEventManager().addCallback(new EventBatchUploader(this));
            // The tracker is built from the event manager, so it must come after it.
            this.impl.setTracker(TrackerFactory.create(appContext, this.impl.getEventManager()));
            this.impl.initActivityTracker(appContext);
            this.impl.setConnectorManager(new ConnectorManager(appContext, eventQueue, this.impl.getRemoteValueLoader(), this.impl.getEventManager(), this.offlineMode));
            LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern() + this.impl.getConfig().getName());

            // The user is registered against the activity when one was given, else against the application context
            Context registerContext;
            boolean fromActivity = false;
            if (this.activity != null) {
                sequenceStep = (sequenceSeed + 69) % 128;
                registerContext = this.activity;
            } else {
                registerContext = appContext;
            }
            // Same condition as the context choice above, so fromActivity is true exactly when an
            // activity was given.
            if (this.activity != null) {
                sequenceSeed = (sequenceStep + 115) % 128;
                fromActivity = true;
            }

            this.impl.registerUser(registerContext, this.userId, fromActivity);
            // The queued request is sent only after the user is registered.
            this.impl.getEventQueue().sendRequest();
            // Cross-promotion tracker init uses the application context even when an activity was
            // given.
            if (this.enableCrossPromotion) {
                this.impl.getTracker().init(appContext);
            }

            this.impl.initAdIds(appContext);
            // Reached only if nothing above threw an Exception.
            this.impl.completeInit();
        } catch (Exception e) {
            // Only Exception is caught here, unlike the Throwable catch around the class lookup.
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

        // Shuffles the chars with xorKey, then XORs each char from position 4 on with one of the
        // first four chars and with its offset times the key; those first four chars are left out
        // of the result.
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
