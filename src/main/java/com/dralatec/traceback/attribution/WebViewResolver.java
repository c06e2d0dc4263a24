/*
 * Uses the activity that ViewFinder finds for a WebView as that view's key.
 */
package com.dralatec.traceback.attribution;

import android.webkit.WebView;

final class WebViewResolver extends WebViewAdapter {

    @Override
    final Object findKey(WebView view) {
        return ViewFinder.getActivity(view);
    }
}
