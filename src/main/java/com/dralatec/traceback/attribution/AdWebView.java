/*
 * Places the SDK's clients in front of an ad WebView's own clients and turns selected callbacks
 * into WebViewListener calls. create builds the AdWebView, whose constructor prepares a
 * ChromeClientDelegate around the app's chrome client and a TitleClient, and then installs a
 * ClientDelegate and that chrome client on the WebView. ClientDelegate passes each callback to the
 * app's client and, for page starts, commit-visible pages and history updates, then runs the
 * matching notify method. TitleClient forwards titles that carry the marker. Both feed one
 * listener list, which may change while events are being delivered.
 */
package com.dralatec.traceback.attribution;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.WebChromeClientWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps one ad WebView. It puts the SDK's clients around the app's ones (the chrome client in a
 * {@link ChromeClientDelegate}, the WebView client in a {@link ClientDelegate}) and turns their
 * callbacks into {@link WebViewListener} calls. A page title that starts with the marker is a
 * bridge message.
 */
final class AdWebView {

    /**
     * The wrapped view; every client change and the isInjected check act on it.
     */
    private final WebView webView;
    /**
     * The prefix that marks a page title as a bridge message; it is cut off before the payload
     * reaches listeners.
     */
    private final String marker;
    /**
     * Copy-on-write, so a listener may be added or removed from inside a callback; the loop in
     * progress keeps its snapshot, and the change applies from the next event on.
     */
    private final List<WebViewListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Kept so that isInjected can test by identity whether the WebView still uses this exact
     * instance.
     */
    private final ChromeClientDelegate chromeClient;

    /**
     * Only create calls this; the constructor prepares the chrome client but installs nothing, and
     * create installs it afterwards.
     */
    private AdWebView(WebView webView, String marker) {
        this.webView = webView;
        this.marker = marker;
        // Read before anything is installed, so the delegate wraps the client the app had at that
        // moment; a client the app sets later replaces the delegate instead of being wrapped.
        WebChromeClient appChromeClient = webView.getWebChromeClient();
        if (appChromeClient instanceof WebChromeClientWrapper) {
            // wrapped before: wrap the app's own client again, not the old delegate
            appChromeClient = ((WebChromeClientWrapper) appChromeClient).getWrappedWebChromeClient();
        }
        // TitleClient is an inner class, so it reads this AdWebView's marker and listeners
        // directly.
        this.chromeClient = new ChromeClientDelegate(appChromeClient, new TitleClient());
    }

    /**
     * Wraps the WebView's clients. {@code debugMode} is not used.
     */
    static AdWebView create(WebView webView, String marker, boolean debugMode) {
        // The AdWebView is built first because the ClientDelegate below needs it as its owner.
        AdWebView adWebView = new AdWebView(webView, marker);
        WebViewClient appClient = webView.getWebViewClient();
        // A ClientDelegate left by an earlier create is unwrapped to the app client it held, so
        // repeated calls do not nest delegates; the earlier AdWebView then stops getting page
        // events, because its delegate is no longer installed.
        if (appClient instanceof ClientDelegate) {
            appClient = ((ClientDelegate) appClient).appClient;
        }
        // The WebView client is installed before the chrome client; the two getters used above
        // exist only from API level 26.
        webView.setWebViewClient(new ClientDelegate(appClient, adWebView));
        webView.setWebChromeClient(adWebView.chromeClient);
        return adWebView;
    }

    void addListener(WebViewListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the first listener equal to the argument, so a listener that was added twice needs
     * two calls.
     */
    void removeListener(WebViewListener listener) {
        listeners.remove(listener);
    }

    WebView getWebView() {
        return webView;
    }

    /** The chrome client wrapper this AdWebView installed. */
    Object getWrapper() {
        return chromeClient;
    }

    /** Whether this AdWebView's clients are still the WebView's, so that bridge messages reach it. */
    boolean isInjected() {
        // An identity test: it turns false once the app or another AdWebView sets a different
        // chrome client, and from then on titles no longer reach this instance.
        return webView.getWebChromeClient() == chromeClient;
    }

    /** The SDK's chrome client: it reads bridge messages from page titles. */
    private final class TitleClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            // Titles without the marker are not forwarded to listeners. Example: with marker "#",
            // the title "#ping" passes and listeners get "ping" as its payload, while a bare
            // "ping" is dropped.
            if (title == null || !title.startsWith(marker)) {
                return;
            }
            // run() is called directly, so listeners are notified synchronously on the thread that
            // delivered the title.
            new SafeRunnable() {
                @Override
                public void safeRun() {
                    for (WebViewListener listener : listeners) {
                        // Each listener receives both the full title and the text that follows the
                        // marker.
                        listener.onReceivedTitle(view, title, title.substring(marker.length()));
                    }
                }
            }.run();
        }

        // The delegate calls this client before the app's: these defaults would answer for the app.

        @Override
        public void onPermissionRequest(PermissionRequest request) {
        }

        /**
         * The body is empty, so the QuotaUpdater passed in is not called here.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                WebStorage.QuotaUpdater quotaUpdater) {
        }
    }

    /**
     * ClientDelegate.onPageStarted calls this after the app's client has run; listeners get the
     * event synchronously, in the order they were added.
     */
    private void notifyPageStarted(final WebView view, final String url) {
        new SafeRunnable() {
            @Override
            public void safeRun() {
                for (WebViewListener listener : listeners) {
                    listener.onPageStarted(view, url);
                }
            }
        }.run();
    }

    /**
     * doUpdateVisitedHistory calls this with its url and reload flag unchanged.
     */
    private void notifyHistoryUpdated(final WebView view, final String url, final boolean isReload) {
        new SafeRunnable() {
            @Override
            public void safeRun() {
                for (WebViewListener listener : listeners) {
                    listener.onHistoryUpdated(view, url, isReload);
                }
            }
        }.run();
    }

    /**
     * onPageCommitVisible calls this, so listeners' onPageCleared runs each time the WebView
     * reports a page as commit-visible.
     */
    private void notifyPageCleared(final WebView view) {
        new SafeRunnable() {
            @Override
            public void safeRun() {
                for (WebViewListener listener : listeners) {
                    listener.onPageCleared(view);
                }
            }
        }.run();
    }

    /**
     * The SDK's WebView client: passes every callback to the app's client (or to the default one)
     * and tells the AdWebView's listeners about page starts, history updates and cleared pages.
     */
    @SuppressWarnings("deprecation")
    private static final class ClientDelegate extends WebViewClient {

        /**
         * Package-visible so that create can unwrap an earlier delegate. It may be null when the
         * WebView had no client, and then each callback falls back to WebViewClient's default.
         */
        final WebViewClient appClient;
        /**
         * The target of the three page notifications; while this delegate is installed it keeps
         * that AdWebView reachable.
         */
        private final AdWebView owner;

        /**
         * A WebViewClient callback that this class does not override runs WebViewClient's default
         * and never reaches the app's client, so a new callback must be forwarded here to keep the
         * app's behavior.
         */
        ClientDelegate(WebViewClient appClient, AdWebView owner) {
            this.appClient = appClient;
            this.owner = owner;
        }

        /**
         * The app client's answer is returned unchanged, so the SDK does not alter which loads are
         * overridden.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return appClient != null ? appClient.shouldOverrideUrlLoading(view, url)
                    : super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return appClient != null ? appClient.shouldOverrideUrlLoading(view, request)
                    : super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * The app's client runs first and listeners after it, so an exception thrown by the app's
         * client skips the notification.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (appClient != null) {
                appClient.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }
            owner.notifyPageStarted(view, url);
        }

        /**
         * Page finishes are passed on but not announced to listeners.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (appClient != null) {
                appClient.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (appClient != null) {
                appClient.onLoadResource(view, url);
            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (appClient != null) {
                appClient.onPageCommitVisible(view, url);
            } else {
                super.onPageCommitVisible(view, url);
            }
            // Listeners hear commit-visible as onPageCleared, after the app's client has handled
            // it.
            owner.notifyPageCleared(view);
        }

        /**
         * The response comes only from the app's client or from the default, and it is returned as
         * is.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return appClient != null ? appClient.shouldInterceptRequest(view, url)
                    : super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return appClient != null ? appClient.shouldInterceptRequest(view, request)
                    : super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if (appClient != null) {
                appClient.onTooManyRedirects(view, cancelMsg, continueMsg);
            } else {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (appClient != null) {
                appClient.onReceivedError(view, errorCode, description, failingUrl);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (appClient != null) {
                appClient.onReceivedError(view, request, error);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                WebResourceResponse errorResponse) {
            if (appClient != null) {
                appClient.onReceivedHttpError(view, request, errorResponse);
            } else {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (appClient != null) {
                appClient.onFormResubmission(view, dontResend, resend);
            } else {
                super.onFormResubmission(view, dontResend, resend);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (appClient != null) {
                appClient.doUpdateVisitedHistory(view, url, isReload);
            } else {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
            // Listeners see the same url and isReload values the WebView passed in.
            owner.notifyHistoryUpdated(view, url, isReload);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // With no app client, WebViewClient's default handles the error, and that default
            // cancels the load.
            if (appClient != null) {
                appClient.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            if (appClient != null) {
                appClient.onReceivedClientCertRequest(view, request);
            } else {
                super.onReceivedClientCertRequest(view, request);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                String realm) {
            if (appClient != null) {
                appClient.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return appClient != null ? appClient.shouldOverrideKeyEvent(view, event)
                    : super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (appClient != null) {
                appClient.onUnhandledKeyEvent(view, event);
            } else {
                super.onUnhandledKeyEvent(view, event);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (appClient != null) {
                appClient.onScaleChanged(view, oldScale, newScale);
            } else {
                super.onScaleChanged(view, oldScale, newScale);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if (appClient != null) {
                appClient.onReceivedLoginRequest(view, realm, account, args);
            } else {
                super.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returns the app's answer on whether it handled the loss of the render process.
            return appClient != null ? appClient.onRenderProcessGone(view, detail)
                    : super.onRenderProcessGone(view, detail);
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType,
                SafeBrowsingResponse callback) {
            if (appClient != null) {
                appClient.onSafeBrowsingHit(view, request, threatType, callback);
            } else {
                super.onSafeBrowsingHit(view, request, threatType, callback);
            }
        }
    }
}
