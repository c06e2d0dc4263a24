package com.dralatec.traceback.attribution;

import android.webkit.WebView;

/**
 * Callbacks that an {@link AdWebView} turns its WebView's client callbacks into.
 */
interface WebViewListener {

    /**
     * A page title that carries a bridge message: the title starts with the AdWebView's marker and
     * {@code bridgeData} is the rest of the title.
     */
    void onReceivedTitle(WebView view, String title, String bridgeData);

    /** {@code WebViewClient.doUpdateVisitedHistory}. */
    void onHistoryUpdated(WebView view, String url, boolean isReload);

    /** {@code WebViewClient.onPageCommitVisible}: the previous page's content is no longer drawn. */
    void onPageCleared(WebView view);

    /** {@code WebViewClient.onPageStarted}. */
    void onPageStarted(WebView view, String url);
}
