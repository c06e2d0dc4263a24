/*
 * Static facade that forwards each call to the DralatecTracebackImpl singleton and keeps no state
 * of its own. The init overloads start the singleton and setAdListener registers the app's
 * callback. The fetch methods go through its remote value loader. The send methods pass their
 * data, together with its event manager, to EventReporter, PayloadSender or BatchReporter.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.app.Application;

import com.dralatec.traceback.attribution.BatchReporter;
import com.dralatec.traceback.attribution.DralatecTracebackImpl;
import com.dralatec.traceback.attribution.EventReporter;
import com.dralatec.traceback.attribution.PayloadSender;

import java.util.List;

/**
 * The app's entry to the library: start it once, then take its ad events, read remote values and send custom events.
 */
public final class DralatecTraceback {

    /**
     * The private constructor means the class is never instantiated; it only holds static methods.
     */
    private DralatecTraceback() {
    }

    public static void init(Application application, String appKey, String userId, boolean debugMode,
                            boolean enableReporting, boolean offlineMode, boolean enableCrossPromotion) {
        // No Activity is known on this path, so null is passed where the Activity overload passes
        // one.
        DralatecTracebackImpl.getInstance().init(application, null, appKey, userId, debugMode, enableReporting,
                offlineMode, enableCrossPromotion);
    }

    public static void init(Activity activity, String appKey, String userId, boolean debugMode,
                            boolean enableReporting, boolean offlineMode, boolean enableCrossPromotion) {
        // The Activity supplies both the Application and itself. A null activity throws a
        // NullPointerException here, before the singleton is reached.
        DralatecTracebackImpl.getInstance().init(activity.getApplication(), activity, appKey, userId, debugMode,
                enableReporting, offlineMode, enableCrossPromotion);
    }

    public static void setAdListener(AdListener listener) {
        DralatecTracebackImpl.getInstance().setAdListener(listener);
    }

    /**
     * The value returned, and when the listener is called, are decided by the remote value loader;
     * this method only forwards its arguments and result.
     */
    public static String fetchValue(String entry, String field, OnValueReceivedListener listener) {
        return DralatecTracebackImpl.getInstance().getRemoteValueLoader().fetchValue(entry, field, listener);
    }

    public static String fetchValueRemote(String entry, String field, OnValueReceivedListener listener) {
        return DralatecTracebackImpl.getInstance().getRemoteValueLoader().fetchValueRemote(entry, field, listener);
    }

    public static String fetchValueCached(String entry, String field, OnValueReceivedListener listener) {
        return DralatecTracebackImpl.getInstance().getRemoteValueLoader().fetchValueCached(entry, field, listener);
    }

    public static void sendEvent(String event, double value, String distinctId) {
        // The event manager is read from the singleton on every call, so each sender works with
        // whatever manager the singleton holds at that moment.
        EventReporter.sendEvent(event, value, distinctId, DralatecTracebackImpl.getInstance().getEventManager());
    }

    public static void sendPayload(String payload) {
        PayloadSender.sendPayload(payload, DralatecTracebackImpl.getInstance().getEventManager());
    }

    public static void sendBatch(List<String> events) {
        BatchReporter.sendBatch(events, DralatecTracebackImpl.getInstance().getEventManager());
    }

    public static void sendList(List<String> values) {
        BatchReporter.sendList(values, DralatecTracebackImpl.getInstance().getEventManager());
    }
}
