package com.dralatec.traceback.integrations.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.attribution.AdIds;
import com.dralatec.traceback.attribution.AgentImpl;
import com.dralatec.traceback.attribution.ConnectorFixture;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.BuildConfig;
import com.facebook.ads.NativeAdListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J18, the Facebook connector, as far as it runs: connector loading builds it; its native integration's
 * listener wrapper forwards the app's callbacks and reports each ad's impression once; banners are found
 * from their WebView. Stops on this path (not asserted): FacebookAdIntegration.java:149 (in its constructor,
 * so FacebookConnector.initialize stops there), ListenerProbe.java:22, FacebookNativeAdsIntegration.java:117
 * (wrapAdListener) and the AdTracker class initialiser (AdTracker.java:762), which is why the agent below is
 * the real AgentImpl with getAdEventSender answered by null.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookConnectorTest {

    private Context context;
    private AgentImpl agentImpl;
    private IAgent agent;

    /** An ad that counts the reports made of it: reportAdDisplayed/reportAdClicked start by hashing the ad. */
    static final class CountingAd implements Ad {
        int reports;

        @Override
        public String getPlacementId() {
            return "placement-1";
        }

        @Override
        public int hashCode() {
            reports++;
            return super.hashCode();
        }
    }

    static final class RecordingListener implements NativeAdListener {
        final List<String> calls = new ArrayList<String>();

        @Override public void onError(Ad ad, AdError adError) { calls.add("error"); }
        @Override public void onAdLoaded(Ad ad) { calls.add("loaded"); }
        @Override public void onAdClicked(Ad ad) { calls.add("clicked"); }
        @Override public void onLoggingImpression(Ad ad) { calls.add("impression"); }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        agentImpl = new AgentImpl(context, null, null, null);
        agent = ConnectorFixture.withoutAdTracker(agentImpl);
    }

    @After
    public void tearDown() {
        agentImpl.shutdown();
    }

    private FacebookNativeIntegration nativeIntegration() throws Exception {
        DralatecConnector connector = (DralatecConnector) Class.forName(TracebackFacebook.class.getName())
                .getConstructor(Context.class, IAgent.class).newInstance(context, agent);
        return new FacebookNativeIntegration(connector);
    }

    private void drain() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(agentImpl.getConnectorHandler().getLooper()).idle();
    }

    @Test
    public void connectorLoadingBuildsTheFacebookConnectorForItsProbeName() throws Exception {
        // LoadTask: package + ".integrations." + lowercase(name) + ".Traceback" + name, built through (Context, IAgent)
        String name = "Facebook";
        String className = DralatecTraceback.class.getPackage().getName() + ".integrations." + name.toLowerCase()
                + ".Traceback" + name;
        IConnector connector = (IConnector) Class.forName(className)
                .getConstructor(Context.class, IAgent.class).newInstance(context, agent);

        assertEquals(name, connector.getConnectorName());
        assertSame(agent, ((DralatecConnector) connector).getAgent());
        // InitTask's gate: the SDK's own version lies in the connector's supported range
        String sdk = connector.getSdkVersion();
        assertEquals(BuildConfig.VERSION_NAME, sdk);
        assertTrue(AdIds.compareVersion(sdk, connector.getMinSdkVersion()) >= 0);
        assertTrue(AdIds.compareVersion(sdk, connector.getMaxSdkVersion()) <= 0);
    }

    @Test
    public void nativeListenerWrapperForwardsEveryCallbackAndReportsClicks() throws Exception {
        CountingAd ad = new CountingAd();
        RecordingListener app = new RecordingListener();
        FacebookNativeIntegration.NativeListenerWrapper wrapper = nativeIntegration().new NativeListenerWrapper(app, ad);

        wrapper.onAdLoaded(ad);
        wrapper.onError(ad, new AdError());
        wrapper.onAdClicked(ad);
        assertEquals(Arrays.asList("loaded", "error", "clicked"), app.calls);

        // the click report goes through the main thread to the connector thread
        assertEquals(0, ad.reports);
        drain();
        assertEquals(1, ad.reports);
    }

    @Test
    public void nativeListenerWrapperWithoutAppListenerStillWorks() throws Exception {
        CountingAd ad = new CountingAd();
        FacebookNativeIntegration.NativeListenerWrapper wrapper = nativeIntegration().new NativeListenerWrapper(null, ad);

        wrapper.onAdLoaded(ad);
        wrapper.onError(ad, new AdError());
        wrapper.onLoggingImpression(ad);
        drain();

        assertSame(ad, wrapper.adReference.get());
    }

    @Test
    public void impressionIsReportedOnceAndOnlyForTheWrappedAd() throws Exception {
        CountingAd ad = new CountingAd();
        CountingAd otherAd = new CountingAd();
        RecordingListener app = new RecordingListener();
        FacebookNativeIntegration.NativeListenerWrapper wrapper = nativeIntegration().new NativeListenerWrapper(app, ad);

        wrapper.onLoggingImpression(ad);
        wrapper.onLoggingImpression(ad);
        wrapper.onLoggingImpression(otherAd);
        drain();

        assertEquals(Arrays.asList("impression", "impression", "impression"), app.calls);
        assertEquals(1, ad.reports);
        assertEquals(0, otherAd.reports);
        assertSame(ad, wrapper.adReference.get());
    }

    @Test
    public void bannerIsFoundFromItsWebView() throws Exception {
        Method findAdView = FacebookAdIntegration.class.getDeclaredMethod("findAdView", WebView.class);
        findAdView.setAccessible(true);

        AdView banner = new AdView(context, "banner-1");
        FrameLayout frame = new FrameLayout(context);
        WebView inBanner = new WebView(context);
        frame.addView(inBanner);
        banner.addView(frame);
        WebView elsewhere = new WebView(context);
        new FrameLayout(context).addView(elsewhere);

        assertSame(banner, findAdView.invoke(null, inBanner));
        assertNull(findAdView.invoke(null, elsewhere));
    }
}
