package com.dralatec.traceback.attribution;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Injects the bridge script into an ad WebView. The script runs as global code, once per page: it
 * is skipped while the page already has a global under the proxy name.
 */
final class ScriptInjector {

    private final String script;
    private final String proxyName;

    ScriptInjector(String script, String proxyName) {
        this.script = script;
        this.proxyName = proxyName;
    }

    void inject(WebView view) {
        // JSONObject.quote turns both strings into valid JS literals, and the indirect (0,eval)
        // runs the script in global scope rather than inside this statement.
        view.evaluateJavascript("if(typeof window[" + JSONObject.quote(proxyName) + "]==='undefined'){(0,eval)("
                + JSONObject.quote(script) + ");}", null);
    }
}
