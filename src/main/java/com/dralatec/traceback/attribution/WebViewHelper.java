package com.dralatec.traceback.attribution;

/**
 * Holds the settings record that start-up hands to the WebView side
 * ({@code WebViewHelper.setConfig(eventQueue.getSessionId())}).
 */
final class WebViewHelper {

    /**
     * Set during start-up; a later call replaces the earlier value.
     */
    private static SessionId config;

    private WebViewHelper() {
    }

    static void setConfig(SessionId sessionId) {
        config = sessionId;
    }
}
