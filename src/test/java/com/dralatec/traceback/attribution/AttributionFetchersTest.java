/*
 * Starts each attribution fetcher directly with fetch(context, callback) on Robolectric and
 * advances the main looper's clock to watch it poll. Every result the callback gets is kept as a
 * label, params, id triple in the shared list. Before each test the SDK-side state is cleared: the
 * AppsFlyer app listener, the Adjust and Kochava attributions, the Kochava device id and the
 * Tenjin singleton, so no test sees values another one set. The expected spacing between checks is
 * five seconds, and the tests read the fetchers' own counters and fields.
 */
package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.tenjin.android.TenjinSDK;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Install attribution: the per-SDK fetchers ({@code SyncAction}s that {@code AnalyticsTracker.init} starts),
 * driven through the stand-in SDKs' test setters. {@code AnalyticsTracker} itself stops in its constructor
 * (AnalyticsTracker.java:29, blank table), so each fetcher is started here as {@code init} starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionFetchersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Results are kept in the order reported, so results.get(0) is the first one.
     */
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(String label, Map<String, String> params, String id) {
            results.add(new Object[]{label, params, id});
        }
    };

    @Before
    public void resetStandIns() throws Exception {
        // Registering a null listener replaces any wrapper or app listener an earlier test
        // installed.
        AppsFlyerLib.getInstance().registerConversionListener(context, null);
        Adjust.getDefaultInstance().setAttribution(null);
        Tracker.setAttribution(null);
        Tracker.setDeviceId(null);
        staticFieldOfType(TenjinSDK.class).set(null, null); // the app has not created Tenjin yet
    }

    /**
     * Moves the main looper's clock forward, running every task due by then, including tasks the
     * run tasks post again within that span.
     */
    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean nothingScheduled() {
        // A next-task time of zero is read as an empty queue, meaning no fetcher has a check
        // pending.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO);
    }

    /**
     * Finds the class's static field of its own type; when there is none the AssertionError naming
     * the type fails the test.
     */
    private static Field staticFieldOfType(Class<?> type) {
        for (Field f : type.getDeclaredFields()) {
            if (f.getType() == type && Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                return f;
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Reads whichever conversion listener the AppsFlyer instance holds now, the app's own or a
     * wrapper put in its place.
     */
    private static AppsFlyerConversionListener installedAppsFlyerListener() throws Exception {
        for (Field f : AppsFlyerLib.class.getDeclaredFields()) {
            if (f.getType() == AppsFlyerConversionListener.class) {
                f.setAccessible(true);
                return (AppsFlyerConversionListener) f.get(AppsFlyerLib.getInstance());
            }
        }
        throw new AssertionError("no listener field");
    }

    @Test
    public void appsFlyerWrapperForwardsEveryCallbackToTheAppsOwnListener() throws Exception {
        final List<String> heard = new ArrayList<>();
        AppsFlyerConversionListener appListener = new AppsFlyerConversionListener() {
            public void onInstallConversionDataLoaded(Map<String, String> m) { heard.add("loaded" + m); }
            public void onInstallConversionFailure(String s) { heard.add("failure:" + s); }
            public void onAppOpenAttribution(Map<String, String> m) { heard.add("open" + m); }
            public void onAttributionFailure(String s) { heard.add("attributionFailure:" + s); }
        };
        AppsFlyerLib.getInstance().registerConversionListener(context, appListener);

        AppsFlyerReporter fetcher = new AppsFlyerReporter();
        fetcher.fetch(context, callback);
        // Runs whatever the fetcher posted to the main thread, where the wrapper is put in place.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(fetcher.installListenerSet);
        AppsFlyerConversionListener installed = installedAppsFlyerListener();
        assertNotSame(appListener, installed);
        Map<String, String> data = Collections.singletonMap("af_status", "Non-organic");
        installed.onInstallConversionDataLoaded(data);
        installed.onInstallConversionFailure("timeout");
        installed.onAppOpenAttribution(data);
        installed.onAttributionFailure("bad link");
        assertEquals(Arrays.asList("loaded" + data, "failure:timeout", "open" + data,
                "attributionFailure:bad link"), heard);
    }

    @Test
    public void appsFlyerWrapperIsInstalledOnceAndCopesWithoutAnAppListener() throws Exception {
        new AppsFlyerReporter().fetch(context, callback);
        shadowOf(Looper.getMainLooper()).idle();
        AppsFlyerConversionListener first = installedAppsFlyerListener();
        assertNotNull(first);
        first.onInstallConversionFailure("no app listener to forward to");
        first.onAttributionFailure("none");

        // a second start must not wrap the wrapper (each conversion would be reported twice)
        new AppsFlyerReporter().fetch(context, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, installedAppsFlyerListener());
    }

    @Test
    public void adjustCollectsTheAttributionsSetStringFields() {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Facebook Installs";
        attribution.campaign = "spring";
        attribution.trackerToken = "abc123";

        Map<String, String> expected = new HashMap<>();
        expected.put("network", "Facebook Installs");
        expected.put("campaign", "spring");
        expected.put("trackerToken", "abc123");
        assertEquals(expected, AdjustReporter.fieldsForReport(attribution));
    }

    @Test
    public void adjustPollsEveryFiveSecondsUntilTheAttributionArrivesThenStops() {
        AdjustReporter fetcher = new AdjustReporter();
        fetcher.fetch(context, callback);
        idleFor(12);
        assertTrue("still polling while Adjust has no attribution", !nothingScheduled());

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "n";
        Adjust.getDefaultInstance().setAttribution(attribution);
        // Five more seconds reach the next check, which finds the attribution, clears retryTask
        // and schedules nothing more.
        idleFor(5);
        assertNull(fetcher.retryTask);
        assertTrue("polling stopped", nothingScheduled());
    }

    @Test
    public void kochavaAttributionIsReportedOnceKochavaHasIt() {
        // The first check runs on the initial idle, before Kochava has an attribution, so nothing
        // is reported.
        AttributionInjector.create().fetch(context, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.size());

        Tracker.setAttribution("{\"network\":\"Unity\",\"campaign\":\"c7\"}");
        Tracker.setDeviceId("kochava-device");
        // The next check, five seconds on, reports once: the JSON string parsed into a map and the
        // Kochava device id as the id.
        idleFor(5);

        assertEquals(1, results.size());
        Map<String, String> expected = new HashMap<>();
        expected.put("network", "Unity");
        expected.put("campaign", "c7");
        assertEquals(StringDecoder.kochavaAttributionName, results.get(0)[0]);
        assertEquals(expected, results.get(0)[1]);
        assertEquals("kochava-device", results.get(0)[2]);
        assertTrue(nothingScheduled());
    }

    @Test
    public void kochavaGivesUpAfterTwentyChecks() {
        // Cast to reach the attempts counter.
        AttributionInjector fetcher = (AttributionInjector) AttributionInjector.create();
        fetcher.fetch(context, callback);
        // 300 seconds is well past 20 checks at five-second spacing (100 seconds), so the counter
        // shows where checking stops.
        idleFor(300);
        assertEquals(20, fetcher.attempts);
        assertTrue(nothingScheduled());
        assertEquals(0, results.size());
    }

    @Test
    public void tenjinAttributionIsReportedOnceTheAppHasCreatedTenjin() {
        TenjinReporter fetcher = new TenjinReporter();
        // The first check finds no Tenjin instance and counts one attempt.
        fetcher.fetch(context, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fetcher.attempts);

        Map<String, String> info = new HashMap<>();
        info.put("ad_network", "admob");
        info.put("campaign_name", "launch");
        // getInstance creates the static singleton the next check reads; its map is reported as
        // given, with a null id.
        TenjinSDK.getInstance(context, "app-key").setAttributionInfo(info);
        idleFor(5);

        assertEquals(1, results.size());
        assertEquals(StringDecoder.tenjinAttributionName, results.get(0)[0]);
        assertEquals(info, results.get(0)[1]);
        assertNull(results.get(0)[2]);
    }

    @Test
    public void singularReadsItsInitFlagAndChecksOnceMoreAfterFiveSeconds() {
        SingularAttribution fetcher = new SingularAttribution();
        fetcher.fetch(context, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Singular's static init flag was found and read", fetcher.singularChecked);
        assertEquals(0, fetcher.attempts);

        idleFor(5);
        assertEquals(1, fetcher.attempts);
    }
}
