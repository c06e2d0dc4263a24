package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** J11: utils-script calls through a connector's ad listener, and the WebView bridge's listener gates. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJsBridgeTest {

    /** A connector as an integration writes one; it notes the callback its listener hands it. */
    static final class UtilsConnector extends DralatecConnector {
        JsCallback received;

        UtilsConnector(Context context, IAgent agent) {
            super(context, agent);
        }

        @Override
        public void callUtilsJsFunction(JsCallback callback, String function, Object... params) {
            received = callback;
            super.callUtilsJsFunction(callback, function, params);
        }

        @Override public void initialize() { }
        @Override public String getConnectorName() { return "utils"; }
        @Override public String getConnectorDisplayName() { return "Utils"; }
        @Override public String getConnectorVersion() { return "1"; }
        @Override public String getSdkVersion() { return "1"; }
        @Override public String getMinSdkVersion() { return "1"; }
        @Override public String getMaxSdkVersion() { return "1"; }
        @Override public String getMinAgentVersion() { return "1"; }
    }

    static final class UtilsListener extends ConnectorAdListener {
        UtilsListener(DralatecConnector connector) {
            super(connector);
        }

        @Override public void setupListeners() { }
        @Override public void register() { }
        @Override public void destroy() { }
    }

    /** Records each reply with the thread it arrived on. */
    static final class Replies implements JsCallback {
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

        @Override public void onResult(String result) { threads.add(Thread.currentThread()); log.add("R:" + result); }
        @Override public void onError(String error) { threads.add(Thread.currentThread()); log.add("E:" + error); }
    }

    private AgentImpl agent;
    private UtilsConnector connector;
    private UtilsListener listener;
    private final Replies replies = new Replies();

    @Before
    public void setUp() {
        agent = new AgentImpl(RuntimeEnvironment.getApplication(), null, null, null);
        // The real agent, except its AdTracker: its class initialiser stops at a blank table (AdTracker.java:762).
        IAgent connectorAgent = ConnectorFixture.withoutAdTracker(agent);
        connector = new UtilsConnector(RuntimeEnvironment.getApplication(), connectorAgent);
        listener = new UtilsListener(connector);
        connector.addAdListener(listener);
    }

    @After
    public void tearDown() {
        connector.shutdown();
        agent.shutdown();
    }

    private void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleConnectorThread() {
        shadowOf(agent.getConnectorHandler().getLooper()).idle();
    }

    private static WebView hostOf(NativeBridge bridge) throws Exception {
        Field host = NativeBridge.class.getDeclaredField("host");
        host.setAccessible(true);
        return (WebView) host.get(bridge);
    }

    private static NativeBridge bridgeOf(DralatecConnector connector) throws Exception {
        Field context = DralatecConnector.class.getDeclaredField("utilsJsContext");
        context.setAccessible(true);
        Field bridge = JsContextImpl.class.getDeclaredField("bridge");
        bridge.setAccessible(true);
        return (NativeBridge) bridge.get(context.get(connector));
    }

    /**
     * The job as joined: loadUtilsJs puts the script in a hidden WebView, and a call made before the page has
     * loaded waits; once loaded, the script runs first and then the bundle function is called. The bundle's
     * reply goes to FunctionsBundleCallback, which stops at a blank table (FunctionsBundleCallback.java:20).
     */
    @Test
    public void utilsCallWaitsForTheScriptThenAsksForTheFunctionsBundle() throws Exception {
        String script = "function bundle(){return JSON.stringify({p:'utils'});}";
        connector.loadUtilsJs(script, "bundle", "1");
        listener.callUtilsJsFunction(replies, "track", "x");
        idleMain();

        WebView hostView = hostOf(bridgeOf(connector));
        ShadowWebView host = shadowOf(hostView);
        assertNull(host.getLastEvaluatedJavascript());

        host.getWebViewClient().onPageFinished(hostView, "about:blank");
        assertEquals(script, host.getLastEvaluatedJavascript());
        idleMain();
        assertTrue(host.getLastEvaluatedJavascript(), host.getLastEvaluatedJavascript().contains("[true,bundle()]"));
        idleConnectorThread();
        assertEquals(Collections.emptyList(), replies.log);
    }

    /**
     * The reply of a utils function, read from the WebView's evaluation outcome, reaches the integration's
     * callback through the listener's relay on the connector thread: results unchanged, thrown JS errors and
     * failed evaluations as errors. The relay is handed to NativeBridge.resolve directly, as CallFunctionTask
     * and FunctionsBundleCallback would hand it on (both decode a blank table just before).
     */
    @Test
    public void repliesReachTheCallbackOnTheConnectorThread() throws Exception {
        listener.callUtilsJsFunction(replies, "track");
        JsCallback relay = connector.received;
        assertNotSame(replies, relay);

        NativeBridge bridge = new NativeBridge(RuntimeEnvironment.getApplication(), "");
        idleMain();
        ShadowWebView host = shadowOf(hostOf(bridge));
        bridge.resolve(relay, "u.track", new Object[] {"a\"b", 2, null});
        assertTrue(host.getLastEvaluatedJavascript(),
                host.getLastEvaluatedJavascript().contains("[true,u.track(\"a\\\"b\",2,null)]"));
        host.getLastEvaluatedJavascriptCallback().onReceiveValue("[true,{\"k\":1}]");
        bridge.resolve(relay, "u.track", new Object[0]);
        host.getLastEvaluatedJavascriptCallback().onReceiveValue("[true,\"plain\"]");
        bridge.resolve(relay, "u.track", new Object[0]);
        host.getLastEvaluatedJavascriptCallback().onReceiveValue("[false,\"ReferenceError: u\"]");
        bridge.resolve(relay, "u.track", new Object[0]);
        host.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        idleConnectorThread();

        assertEquals(Arrays.asList("R:{\"k\":1}", "R:plain", "E:ReferenceError: u", "E:null"), replies.log);
        Thread connectorThread = agent.getConnectorHandler().getLooper().getThread();
        for (Thread thread : replies.threads) {
            assertSame(connectorThread, thread);
        }
    }

    /**
     * The bridge's gates before any event: history updates count as clicks only with click tracking on and,
     * when prefixes are set, for a URL under one of them; layout changes and cleared pages of WebViews the
     * session has not attached, or with layout tracking off, inject nothing.
     */
    @Test
    public void bridgeListenerIgnoresWhatTheSessionDoesNotTrack() {
        WebView view = new WebView(RuntimeEnvironment.getApplication());

        WebViewResolver clicksOff = new WebViewResolver();
        clicksOff.init("proxy", "script", null, true, false, false);
        new JsBridgeListener(clicksOff).onHistoryUpdated(view, "https://ads.example/click", false);

        WebViewResolver prefixed = new WebViewResolver();
        prefixed.init("proxy", "script", Arrays.asList("https://ads.example/click"), false, false, true);
        JsBridgeListener bridge = new JsBridgeListener(prefixed);
        bridge.onHistoryUpdated(view, "https://ads.example/page", true);
        bridge.onPageCleared(view);
        clicksOff.onLayoutChange(view, 0, 0, 10, 10, 0, 0, 0, 0);

        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        assertNull(clicksOff.getWebView());
    }
}
