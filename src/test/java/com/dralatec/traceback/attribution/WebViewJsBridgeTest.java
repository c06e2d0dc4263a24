package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsCallback;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Utils-script calls through a connector on the real agent, and the WebView bridge's listener gates. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJsBridgeTest {

    /** A connector as an integration writes one. */
    static final class UtilsConnector extends DralatecConnector {
        UtilsConnector(Context context, IAgent agent) {
            super(context, agent);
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

    private AgentImpl agent;
    private UtilsConnector connector;

    @Before
    public void setUp() {
        // The agent is built with only the application context.
        agent = new AgentImpl(RuntimeEnvironment.getApplication(), null, null, null);
        connector = new UtilsConnector(RuntimeEnvironment.getApplication(), agent);
    }

    @After
    public void tearDown() {
        // The connector is shut down before the agent it was built on.
        connector.shutdown();
        agent.shutdown();
    }

    private void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the bridge's private host field by reflection; renaming the field breaks this test.
     */
    private static WebView hostOf(NativeBridge bridge) throws Exception {
        Field host = NativeBridge.class.getDeclaredField("host");
        host.setAccessible(true);
        return (WebView) host.get(bridge);
    }

    /**
     * Two reflective steps: the connector's utilsJsContext field, then that context's bridge
     * field.
     */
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
        connector.callUtilsJsFunction(new JsCallback() {
            @Override public void onResult(String result) { }
            @Override public void onError(String error) { }
        }, "track", "x");
        idleMain();

        WebView hostView = hostOf(bridgeOf(connector));
        ShadowWebView host = shadowOf(hostView);
        // Before the page finishes loading nothing is evaluated, and the queued call keeps
        // waiting.
        assertNull(host.getLastEvaluatedJavascript());

        // Finishing the page load first evaluates the script on its own.
        host.getWebViewClient().onPageFinished(hostView, "about:blank");
        assertEquals(script, host.getLastEvaluatedJavascript());
        idleMain();
        // The bundle call is posted to the main thread, so it appears only after idleMain; the
        // last evaluated script is used as the failure message.
        assertTrue(host.getLastEvaluatedJavascript(), host.getLastEvaluatedJavascript().contains("[true,bundle()]"));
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
        // With these flags click tracking is off, so a history update injects nothing.
        clicksOff.init("proxy", "script", null, true, false, false);
        new JsBridgeListener(clicksOff).onHistoryUpdated(view, "https://ads.example/click", false);

        WebViewResolver prefixed = new WebViewResolver();
        prefixed.init("proxy", "script", Arrays.asList("https://ads.example/click"), false, false, true);
        JsBridgeListener bridge = new JsBridgeListener(prefixed);
        // "/page" is not under the "/click" prefix, so this update is not a click.
        bridge.onHistoryUpdated(view, "https://ads.example/page", true);
        // This session never attached the view, so clearing its page injects nothing.
        bridge.onPageCleared(view);
        clicksOff.onLayoutChange(view, 0, 0, 10, 10, 0, 0, 0, 0);

        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        // None of the calls above attached a WebView to the resolver.
        assertNull(clicksOff.getWebView());
    }

    /**
     * An ad shown again on the same view watches that view's layout once, not once a show. Each show goes on
     * to AdListenerAdapter's hidden strings (AdListenerAdapter.java:44) after the listener is added.
     */
    @Test
    public void showingAnAdAgainOnTheSameViewWatchesItsLayoutOnce() {
        // A one-element array lets the anonymous subclass count how many layout listeners are
        // added.
        final int[] layoutListeners = {0};
        FrameLayout adView = new FrameLayout(RuntimeEnvironment.getApplication()) {
            @Override
            public void addOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
                layoutListeners[0]++;
                super.addOnLayoutChangeListener(listener);
            }
        };
        WindowViewAdHandler handler = new WindowViewAdHandler("session", new JSONObject());
        // In web view mode, showing an ad adds the layout listener.
        handler.setConfig(handler.new AdConfig().setWebViewMode(true));
        for (int shown = 0; shown < 2; shown++) {
            // The exception is caught so the second show still runs; the listener is added before
            // the exception is thrown.
            try {
                handler.showAd(adView, "banner");
            } catch (ArrayIndexOutOfBoundsException stopsAtHiddenStrings) {
            }
        }
        // Two shows on the same view add only one listener.
        assertEquals(1, layoutListeners[0]);
    }
}
