package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

/**
 * Calls one function of the utils script without arguments and hands its result or error to the
 * callback. Runs on the bridge's host thread.
 */
final class NativeBridgeTask extends SafeRunnable {

    private final NativeBridge bridge;
    private final String functionName;
    private final JsCallback callback;

    NativeBridgeTask(NativeBridge bridge, String functionName, JsCallback callback) {
        this.bridge = bridge;
        this.functionName = functionName;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // The empty array gives an empty argument list, so the call is functionName(). resolve
        // must run on the bridge's host thread.
        bridge.resolve(callback, functionName, new Object[0]);
    }
}
