/*
 * Wraps a script callback so that its result and error notifications are posted through the
 * connector, not delivered on the thread that reports them.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;

final class JsCallbackRelay implements JsCallback {

    /**
     * Package-visible so that the posted JsResultPost and JsErrorPost tasks can reach the wrapped
     * callback.
     */
    final JsCallback callback;
    private AbstractAdConnector connector;

    JsCallbackRelay(AbstractAdConnector connector, JsCallback callbackArg) {
        this.connector = connector;
        callback = callbackArg;
    }

    @Override
    public final void onResult(String result) {
        connector.postOnConnectorThread(new JsResultPost(this, result));
    }

    @Override
    public final void onError(String message) {
        connector.postOnConnectorThread(new JsErrorPost(this, message));
    }
}
