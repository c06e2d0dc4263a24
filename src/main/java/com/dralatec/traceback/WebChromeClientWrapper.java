package com.dralatec.traceback;

import android.webkit.WebChromeClient;

/** A WebChromeClient that wraps another one. */
public interface WebChromeClientWrapper {
    /**
     * AdWebView calls this to reach the inner client, so a second wrap does not wrap a wrapper.
     */
    WebChromeClient getWrappedWebChromeClient();
}
