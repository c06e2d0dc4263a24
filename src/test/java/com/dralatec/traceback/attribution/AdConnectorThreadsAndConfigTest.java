package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.SafeRunnable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The thread hops of AbstractAdConnector and its lookups in the connector's remote config. */
@RunWith(RobolectricTestRunner.class)
public class AdConnectorThreadsAndConfigTest {

    private ConnectorFixture fixture;
    private ConnectorFixture.TestConnector connector;
    private ConnectorFixture.TestAdListener adListener;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        fixture = new ConnectorFixture();
        connector = new ConnectorFixture.TestConnector(fixture.context, fixture.agent, "c");
        adListener = new ConnectorFixture.TestAdListener(connector);
    }

    @After
    public void tearDown() {
        adListener.unregisterFromAllEvents();
        fixture.tearDown();
    }

    private SafeRunnable logging(String name) {
        return new SafeRunnable() {
            @Override
            public void safeRun() {
                log.add(name + (Thread.currentThread() == fixture.connectorThread() ? "@connector" : "@other"));
            }
        };
    }

    @Test
    public void runOnConnectorThreadPostsFromOtherThreadsAndRunsInlineOnTheConnectorThread() {
        adListener.runOnConnectorThread(logging("fromMain"));
        adListener.postOnConnectorThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                adListener.runOnConnectorThread(logging("inline"));
                log.add("afterInline");
            }
        });
        fixture.idleConnector();

        assertEquals(Arrays.asList("fromMain@connector", "inline@connector", "afterInline"), log);
    }

    @Test
    public void mainThreadPostsWaitForTheMainLooper() {
        adListener.postOnMainThread(logging("posted"));
        adListener.postDelayedOnMainThread(logging("delayed"), 500);
        adListener.runOnMainThread(logging("run"));
        assertEquals(Arrays.asList("run@other"), log);

        ConnectorFixture.idleMain();
        assertEquals(Arrays.asList("run@other", "posted@other"), log);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("run@other", "posted@other", "delayed@other"), log);
    }

    @Test
    public void aCallbackFromTheMainThreadHopsThroughTheMainLooperToTheConnectorThread() {
        adListener.onCallbackReceived(callback("fromMain"), true);
        fixture.idleConnector();
        assertTrue(log.isEmpty());

        ConnectorFixture.idleMain();
        fixture.idleConnector();
        assertEquals(Arrays.asList("fromMain@connector"), log);

        adListener.onCallbackReceived(callback("direct"));
        fixture.idleConnector();
        assertEquals(Arrays.asList("fromMain@connector", "direct@connector"), log);
    }

    private CallbackSafeRunnable callback(String name) {
        SafeRunnable inner = logging(name);
        return new CallbackSafeRunnable() {
            @Override
            public void safeRun() {
                inner.run();
            }
        };
    }

    @Test
    public void lookupsReadTheArraysOfTheConnectorRemoteConfig() throws Exception {
        connector.config
                .put(LocalEventConsts.REMOTE_CONF_REGEX_KEY, new JSONObject()
                        .put("id", new JSONArray().put("nomatch=(\\d+)").put("id=(\\d+)"))
                        .put("host", new JSONArray().put("https?://ads\\..*")))
                .put(LocalEventConsts.REMOTE_CONF_QUERY_PARAMS_KEY, new JSONObject()
                        .put("dest", new JSONArray().put("target").put("url")))
                .put(LocalEventConsts.REMOTE_CONF_KEY_KEYS, new JSONObject()
                        .put("pkg", new JSONArray().put("bundle").put("package")));

        assertEquals("42", adListener.getFirstMatchForRegexArrayKey("click?id=42&x=1", "id"));
        assertTrue(adListener.matchesOneFromRegexJson("https://ads.example/x", "host"));
        assertFalse(adListener.matchesOneFromRegexJson("see https://ads.example/x", "host"));
        assertEquals("b", adListener.getFirstQueryParamForArrayKey("http://h/p?url=a&target=b", "dest"));
        assertEquals("com.app", adListener.getFirstValueForArrayKey(
                new JSONObject().put("package", "com.app").put("other", "x"), "pkg"));
    }

    @Test
    public void lookupsOfAbsentConfigGiveEmptyResults() throws Exception {
        connector.config.put(LocalEventConsts.REMOTE_CONF_REGEX_KEY, new JSONObject().put("id", new JSONArray()));

        assertEquals(0, adListener.getConfigKeyArray("pkg").length());
        assertNull(adListener.getFirstMatchForRegexArrayKey("id=1", "other"));
        assertFalse(adListener.matchesOneFromRegexJson("id=1", "other"));
        assertNull(adListener.getFirstQueryParamForArrayKey("http://h/p?url=a", "dest"));
        assertEquals("", adListener.getFirstValueForArrayKey(new JSONObject().put("package", "p"), "pkg"));
    }
}
