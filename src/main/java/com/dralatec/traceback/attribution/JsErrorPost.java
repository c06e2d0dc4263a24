/*
 * Task posted by JsCallbackRelay that, when it runs, hands the captured error message to the
 * relay's wrapped callback.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class JsErrorPost extends SafeRunnable {

    private JsCallbackRelay owner;
    private String message;

    JsErrorPost(JsCallbackRelay ownerTarget, String messageArg) {
        super();
        owner = ownerTarget;
        message = messageArg;
    }

    @Override
    public final void safeRun() {
        owner.callback.onError(this.message);
    }
}
