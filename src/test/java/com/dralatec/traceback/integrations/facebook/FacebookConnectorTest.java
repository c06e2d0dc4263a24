package com.dralatec.traceback.integrations.facebook;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Facebook connector, as far as it runs: banners are found from their WebView. The connector's
 * initialize() stops at the AdTracker class initialiser (AdTracker.java:760), which each ad listener's constructor
 * reaches through the agent, then at FacebookAdIntegration.java:149, ListenerProbe.java:22 and
 * FacebookNativeAdsIntegration.java:117.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookConnectorTest {

    @Test
    public void bannerIsFoundFromItsWebView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Private and static, hence reflection and a null receiver; renaming it or changing its
        // parameter type fails here with NoSuchMethodException.
        Method findAdView = FacebookAdIntegration.class.getDeclaredMethod("findAdView", WebView.class);
        findAdView.setAccessible(true);

        AdView banner = new AdView(context, "banner-1");
        // The frame puts the WebView two levels below the banner, so the walk must climb past a
        // parent that is not an AdView.
        FrameLayout frame = new FrameLayout(context);
        WebView inBanner = new WebView(context);
        frame.addView(inBanner);
        banner.addView(frame);
        WebView elsewhere = new WebView(context);
        // This chain ends at a FrameLayout with no parent and no AdView on it, which must give
        // null.
        new FrameLayout(context).addView(elsewhere);

        assertSame(banner, findAdView.invoke(null, inBanner));
        assertNull(findAdView.invoke(null, elsewhere));

        // in a window, the walk ends at the root view, whose parent is not a view
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView inWindow = new WebView(activity);
        activity.setContentView(inWindow);
        assertNull(findAdView.invoke(null, inWindow));
    }
}
