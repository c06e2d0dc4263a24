package com.dralatec.traceback.attribution;

import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.IWindowViewAdListener;

import java.util.List;

import org.json.JSONObject;

/**
 * The handler of ads shown in a window view (a view added to the window outside an
 * activity layout). It is the WebViewAdAdapter keyed by that view: its sessions are RootViewFinder, which maps an
 * ad WebView back to its root view, and each ad callback goes to every window-view listener added for the placement.
 */
final class WindowViewAdHandler extends WebViewAdAdapter<View> {

    private final AdListenerGroup listeners = new AdListenerGroup();
    String sessionId;
    JSONObject meta;

    WindowViewAdHandler(String sessionId, JSONObject meta) {
        update(sessionId, meta);
        setListener(listeners);
        // Registers in its own constructor, so the handler stays in ViewTracker's set until it is
        // removed there.
        ViewTracker.getInstance().addListener(this);
    }

    void update(String sessionId, JSONObject meta) {
        this.sessionId = sessionId;
        this.meta = meta;
    }

    void onSessionUpdated(String sessionId) {
        this.sessionId = sessionId;
    }

    void addListener(IWindowViewAdListener listener) {
        listeners.add(listener);
    }

    @Override
    WebViewAdapter createSession() {
        return new RootViewFinder();
    }

    @Override
    IAdListener<WebView, View> getListener() {
        // Unlike WebViewAdBridge, it returns itself rather than a new wrapper.
        return this;
    }

    @Override
    View getView(View key) {
        // The key view is itself the root, where the activity bridge uses the decor view.
        return key;
    }

    @Override
    void collectWebViews(View key, List<WebView> result) {
        ViewFinder.findViews(key, WebView.class, false, false, null, result);
    }
}
