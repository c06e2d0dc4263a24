package com.dralatec.traceback.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Finds views of a given class in an activity's view tree.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewFinderTest {

    @Test
    public void findsTheWebViewsOfAnActivityLayoutAndMapsThemBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        FrameLayout nested = new FrameLayout(activity);
        WebView first = new WebView(activity);
        WebView second = new WebView(activity);
        second.setId(42);
        nested.addView(second);
        root.addView(new TextView(activity));
        root.addView(first);
        root.addView(nested);
        activity.setContentView(root);

        List<WebView> all = new ArrayList<>();
        // Results follow layout order, depth first: first, then second inside the FrameLayout; the
        // TextView is skipped.
        ViewFinder.findAllViews(activity, WebView.class, false, null, all);
        assertEquals(Arrays.asList(first, second), all);

        List<WebView> byId = new ArrayList<>();
        // An id list keeps only views whose id is in it, so only second, with id 42, is collected.
        ViewFinder.findAllViews(activity, WebView.class, false, Arrays.asList(42), byId);
        assertEquals(Arrays.asList(second), byId);

        List<WebView> firstOnly = new ArrayList<>();
        // With these flags only first, a direct child of root, is collected, and second in the
        // nested FrameLayout is not.
        ViewFinder.findViews(root, WebView.class, true, false, null, firstOnly);
        assertEquals(Arrays.asList(first), firstOnly);

        // getActivity goes up from a nested view to the activity that holds it.
        assertSame(activity, ViewFinder.getActivity(second));
    }
}
