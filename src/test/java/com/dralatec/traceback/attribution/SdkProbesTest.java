package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertSame;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15 ad-SDK detection: with {@link Prode#useDirectReferences()} the registry asks each {@link SdkProvider} for its
 * SDK class, so each provider must hand back the class of its own SDK (here the stand-in), on every call: the
 * providers' rolling counters pick different branches from call to call. (ProbeRegistry's own lookups stop in
 * its class initialiser, ProbeRegistry.java:100, blank table.)
 */
@RunWith(RobolectricTestRunner.class)
public class SdkProbesTest {

    @Test
    public void everyProviderReturnsItsSdkClassOnRepeatedCalls() {
        Map<SdkProvider, Class<?>> expected = new LinkedHashMap<>();
        expected.put(new AdColonyDescriptor(), com.adcolony.sdk.AdColony.class);
        expected.put(new AdMobDetector(), com.google.android.gms.ads.MobileAds.class);
        expected.put(new AerServDetector(), com.aerserv.sdk.AerServSdk.class);
        expected.put(new AdRegistrationDecoder(), com.amazon.device.ads.AdRegistration.class);
        expected.put(new Checkpoint.AppLovinDecoder(), com.applovin.sdk.AppLovinSdk.class);
        expected.put(new Checkpoint.AppLovinSdkDecoder(), com.upsight.mediation.al.sdk.AppLovinSdk.class);
        expected.put(new ChartboostDecoder(), com.chartboost.sdk.Chartboost.class);
        expected.put(new AdSettingsProvider(), com.facebook.ads.AdSettings.class);
        expected.put(new FlurryDecoder(), com.flurry.android.FlurryAgent.class);
        expected.put(new FyberSdkProvider(), com.fyber.Fyber.class);
        expected.put(new FuseSdkProvider(), com.upsight.mediation.FuseSDK.class);
        expected.put(new HeyzapSdkProvider(), com.heyzap.sdk.ads.HeyzapAds.class);
        expected.put(new HyprMxSdkProvider(), com.hyprmx.android.sdk.utility.HyprMXProperties.class);
        expected.put(new InMobiSdkProvider(), com.inmobi.sdk.InMobiSdk.class);
        expected.put(new DecoderHolder.InneractiveApiTarget(), com.inneractive.api.ads.sdk.InneractiveAdManager.class);
        expected.put(new DecoderHolder.InneractiveSdkTarget(), com.fyber.inneractive.sdk.external.InneractiveAdManager.class);
        expected.put(new IronSourceSdkProvider(), com.ironsource.mediationsdk.IronSource.class);
        expected.put(new AppTrackerTarget(), com.apptracker.android.track.AppTracker.class);
        expected.put(new SlotControllerTarget(), com.lifestreet.android.lsmsdk.SlotController.class);
        expected.put(new MediaBrixKey(), com.mediabrix.android.service.MediaBrixService.class);
        expected.put(new MmsdkTarget(), com.millennialmedia.MMSDK.class);
        expected.put(new MobFoxKey(), com.mobfox.sdk.logging.MobFoxReport.class);
        expected.put(new MoPubKey(), com.mopub.common.MoPub.class);
        expected.put(new PresageKey(), io.presage.Presage.class);
        expected.put(new OXSettingsKey(), com.openx.view.plugplay.sdk.OXSettings.class);
        expected.put(new AdManagerKey(), com.rfm.sdk.AdManager.class);
        expected.put(new ValuesProvider(), com.smaato.soma.bannerutilities.constant.Values.class);
        expected.put(new TapjoyProvider(), com.tapjoy.Tapjoy.class);
        expected.put(new UnityProviders.UnityAdsProvider(), com.unity3d.ads2.UnityAds.class);
        expected.put(new UnityProviders.UnityMonetizationProvider(), com.unity3d.services.monetization.UnityMonetization.class);
        expected.put(new UnityProviders.UnityAdsLegacyProvider(), com.unity3d.ads.UnityAds.class);
        expected.put(new Providers.VunglePubProvider(), com.vungle.publisher.VunglePub.class);
        expected.put(new Providers.VungleProvider(), com.vungle.warren.Vungle.class);
        expected.put(new CTServiceProvider(), com.cloudtech.ads.core.CTService.class);
        expected.put(new YouAppiProvider(), com.youappi.sdk.YouAPPi.class);

        for (Map.Entry<SdkProvider, Class<?>> e : expected.entrySet()) {
            for (int call = 0; call < 4; call++) {
                assertSame(e.getKey().getClass().getName(), e.getValue(), e.getKey().getSdkClass());
            }
        }
    }
}
