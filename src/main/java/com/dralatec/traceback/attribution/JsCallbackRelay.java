package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;

/**
 * Wraps a JavaScript callback so that both results and errors reach it on the connector thread.
 */
final class JsCallbackRelay implements JsCallback {

    final JsCallback callback;
    private AbstractAdConnector bridge;

    JsCallbackRelay(AbstractAdConnector connector, JsCallback callbackArg) {
        bridge = connector;
        callback = callbackArg;
    }

    @Override
    public final void onResult(String result) {
        // Posted rather than called inline, so the wrapped callback never runs on the thread that
        // reported the result.
        bridge.postOnConnectorThread(new JsResultPost(this, result));
    }

    @Override
    public final void onError(String str) {
        // Errors take the same posting path as results, so both reach the callback on the
        // connector thread.
        bridge.postOnConnectorThread(new JsErrorPost(this, str));
    }
}
