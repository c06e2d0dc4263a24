package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.ViewFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The handler of ads shown as WebViews inside the app's own activities ("view ads").
 * It is the WebViewAdAdapter keyed by the activity (its sessions are WebViewResolver, and their events come back
 * through WebViewAdBridgeListener); its LayoutWatcherHost follows the resumed activity and, on every layout,
 * shows the ad when a WebView appears in it and closes it when the WebView is gone. Each ad callback goes to every
 * view listener added for the placement.
 */
final class WebViewAdBridge extends WebViewAdAdapter<Activity> {

    private final AdListenerGroup listeners = new AdListenerGroup();
    private final LayoutWatcherHost watcher = new LayoutWatcherHost(this);
    String sessionId;
    JSONObject meta;
    ViewFilter filter;

    WebViewAdBridge(String sessionId, JSONObject meta, ViewFilter filter) {
        update(sessionId, meta, filter);
        // The group is installed before watching starts, because watch can call showAd straight
        // away.
        setListener(listeners);
        ActivityTracker.getInstance().addListener(watcher);
        // Starts on the activity that is already current; later activities arrive through
        // onActivityResumed.
        watcher.watch(ActivityTracker.getInstance().getCurrentActivity());
    }

    void update(String sessionId, JSONObject meta, ViewFilter filter) {
        this.sessionId = sessionId;
        this.meta = meta;
        this.filter = filter;
    }

    void onSessionUpdated(String sessionId) {
        this.sessionId = sessionId;
    }

    void addListener(IViewAdListener listener) {
        listeners.add(listener);
    }

    /* Stops watching: the bridge was dropped by AdCacheManager.clearViewAds. */
    void clear() {
        // Leaving the tracker first means no later resume can reattach the layout listener after
        // unwatch.
        ActivityTracker.getInstance().removeListener(watcher);
        watcher.unwatch();
    }

    @Override
    WebViewAdapter createSession() {
        return new WebViewResolver();
    }

    @Override
    IAdListener<WebView, Activity> getListener() {
        // Returns a new wrapper on each call; all of them forward to this bridge.
        return new WebViewAdBridgeListener(this);
    }

    @Override
    View getView(Activity key) {
        return key.getWindow().getDecorView();
    }

    @Override
    void collectWebViews(Activity key, List<WebView> result) {
        ViewFinder.findAllViews(key, WebView.class, false, null, result);
    }

    /**
     * Watches the view tree of the resumed activity through LayoutWatcherListener.
     */
    static final class LayoutWatcherHost extends LifecycleListener {

        private final WebViewAdBridge bridge;
        private final View.OnLayoutChangeListener layoutListener = new LayoutWatcherListener(this);
        private Activity watchedActivity;
        private View watchedView;
        private boolean shown;

        LayoutWatcherHost(WebViewAdBridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            watch(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == watchedActivity) {
                unwatch();
            }
        }

        void watch(Activity activity) {
            // Skipping the activity already watched keeps one layout listener on its decor view
            // and leaves shown unchanged.
            if (activity == null || activity == watchedActivity) {
                return;
            }
            unwatch();
            watchedActivity = activity;
            watchedView = activity.getWindow().getDecorView();
            watchedView.addOnLayoutChangeListener(layoutListener);
            // Checked at once, because a WebView that is already laid out may trigger no further
            // layout change.
            checkVisibility(watchedView);
        }

        void unwatch() {
            if (watchedView != null) {
                watchedView.removeOnLayoutChangeListener(layoutListener);
            }
            watchedView = null;
            watchedActivity = null;
            // shown is reset without closeAd, so pausing or switching activities reports no close.
            shown = false;
        }

        void checkVisibility(View view) {
            // A layout callback can still arrive after unwatch; it does nothing then.
            if (watchedActivity == null) {
                return;
            }
            List<WebView> webViews = new ArrayList<WebView>();
            ViewFinder.findViews(view, WebView.class, true, false, null, webViews);
            // shown makes these edge-triggered: showAd once when the first WebView appears, and
            // closeAd once when none remain.
            if (!shown && !webViews.isEmpty()) {
                shown = true;
                // The ad is tagged with the hex hash code of the first WebView found.
                bridge.showAd(watchedActivity, Integer.toHexString(webViews.get(0).hashCode()));
            } else if (shown && webViews.isEmpty()) {
                shown = false;
                bridge.closeAd(watchedActivity);
            }
        }
    }
}
