package com.dralatec.traceback.attribution;

import android.view.View;
import android.webkit.WebView;

final class RootViewFinder extends WebViewAdapter {

    RootViewFinder() {
    }

    // Walks up the view hierarchy and returns the topmost View ancestor.
    @Override
    final Object findKey(WebView host) {
        View root;
        for (root = host; root.getParent() instanceof View; root = (View) root.getParent()) {
        }
        return root;
    }
}
