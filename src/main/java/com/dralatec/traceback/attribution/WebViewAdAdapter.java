/*
 * Ties the base listener's event reporting to WebViewAdapter sessions for web-view ads.
 * showAdWithData finds or creates the session for a key (one per key when perKeySessions is set,
 * otherwise one shared session) and initialises it again from AdConfig. It then reports the
 * display with the first web view that collectWebViews finds, or with null when none is found. If
 * no web view is found yet, or retainView is set, a layout listener on the key's view attaches web
 * views that are found on later layouts. closeAd, attachWebViews and getKey look up the session
 * the same way, so showAdWithData must have run for that key first.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class WebViewAdAdapter<T> extends AdListenerAdapter {

    /**
     * Session used when perKeySessions is false.
     */
    private WebViewAdapter defaultSession;
    /**
     * Weak keys: an entry and its session are dropped once the key is no longer strongly reachable
     * elsewhere.
     */
    private Map<T, WebViewAdapter> sessionsByKey = new WeakHashMap<>();
    /**
     * Views that already have a layout listener. Because the backing map is weak, this set does
     * not keep views alive.
     */
    private Set<View> watchedViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    @Override
    public void onAdDisplayed(JSONObject data, Object ad, Object key) {
        // Outside calls to onAdDisplayed arrive here and are reported as displayed-extra, while
        // showAdWithData calls super.onAdDisplayed directly. Because of the cast, ad must be a
        // WebView or null.
        super.onAdDisplayedExtra(data, (WebView) ad, key);
    }

    AdConfig config = new AdConfig();

    final void setConfig(AdConfig config) {
        this.config = config;
    }

    /**
     * Changes the current config object, so a later setConfig call replaces the config and drops
     * this tag.
     */
    final void setTag(String tag) {
        config.tag = tag;
    }

    void showAd(T key, String name) {
        showAdWithData(new JSONObject(), key, name);
    }

    final void showAdWithData(JSONObject data, T key, String name) {
        // The script is injected only when caching is on and the ad unit ID is not empty.
        boolean injectScript = config.cacheEnabled && !TextUtils.isEmpty(config.adUnitId);
        WebViewAdapter session = (config.perKeySessions ? sessionsByKey.get(key) : defaultSession);
        if (session == null) {
            session = createSession();
            if (config.perKeySessions) {
                sessionsByKey.put(key, session);
            } else {
                defaultSession = session;
            }
            // The listener is set only when a session is created, so later results of getListener
            // do not reach existing sessions.
            session.setListener(getListener());
        }
        // Runs on every show, so a session that is reused is still reset and initialised again.
        session.clear();
        session.init(config.tag, config.adUnitId, config.urls, injectScript,
                config.reuseSession, config.debugMode);
        session.setName(name);
        if (!config.webViewMode) {
            super.onAdDisplayed(data, null, key);
            return;
        }
        List<WebView> webViews = new ArrayList<>();
        collectWebViews(key, webViews);
        // With retainView the view is watched even when web views were already found, so web views
        // added later are attached too.
        if (webViews.size() == 0 || config.retainView) {
            View view = getView(key);
            if (view != null && watchedViews.add(view)) {
                // Attaches web views that show up on a later layout pass; one listener a view
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        List<WebView> found = new ArrayList<>();
                        collectWebViews(key, found);
                        if (found.size() > 0) {
                            attachWebViews(key, found);
                        }
                    }
                });
            }
            if (webViews.size() == 0) {
                super.onAdDisplayed(data, null, key);
                return;
            }
        }
        attachWebViews(key, webViews);
        super.onAdDisplayed(data, webViews.get(0), key);
    }

    void closeAd(T key) {
        onAdClosed(new JSONObject(), (config.perKeySessions ?
                sessionsByKey.get(key) : defaultSession).getWebView(), key);
    }

    private void attachWebViews(T key, List<WebView> webViews) {
        (config.perKeySessions ? sessionsByKey.get(key) : defaultSession).attachAll(webViews);
        // With reportLoaded, the name set in showAdWithData is replaced by the first web view's
        // hash code in hex.
        if (config.reportLoaded) {
            (config.perKeySessions ? sessionsByKey.get(key) : defaultSession).setName(
                    Integer.toHexString(webViews.get(0).hashCode()));
        }
    }

    @Override
    protected final String getKey(Object key) {
        return (config.perKeySessions ? sessionsByKey.get(key) : defaultSession).getKey(key);
    }

    abstract WebViewAdapter createSession();

    abstract IAdListener<WebView, T> getListener();

    /**
     * Each setter returns this so calls can be chained. Because AdConfig is an inner class, every
     * instance belongs to one adapter instance.
     */
    public class AdConfig {

        private String tag, adUnitId;
        private List<String> urls;
        private boolean cacheEnabled, debugMode, reportLoaded;
        private boolean reuseSession, webViewMode;
        boolean retainView;
        private boolean perKeySessions;

        public AdConfig() {}

        public final AdConfig setTag(String val) {
            tag = val;
            return this;
        }

        public final AdConfig setAdUnitId(String val) {
            adUnitId = val;
            return this;
        }

        public final AdConfig setUrls(List<String> val) {
            urls = val;
            return this;
        }

        public final AdConfig setReportLoaded(boolean val) {
            reportLoaded = val;
            return this;
        }

        public final AdConfig setReuseSession(boolean val) {
            reuseSession = val;
            return this;
        }

        public final AdConfig setCacheEnabled(boolean val) {
            cacheEnabled = val;
            return this;
        }

        public final AdConfig setRetainView(boolean val) {
            retainView = val;
            return this;
        }

        public final AdConfig setWebViewMode(boolean val) {
            webViewMode = val;
            return this;
        }

        public final AdConfig setDebugMode(boolean val) {
            debugMode = val;
            return this;
        }

        public final AdConfig setPerKeySessions(boolean val) {
            perKeySessions = val;
            return this;
        }
    }

    abstract View getView(T key);

    abstract void collectWebViews(T key, List<WebView> result);
}
