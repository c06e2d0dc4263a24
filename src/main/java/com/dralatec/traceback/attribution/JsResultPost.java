/*
 * Task posted by JsCallbackRelay that, when it runs, hands the captured result string to the
 * relay's wrapped callback.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class JsResultPost extends SafeRunnable {

    private JsCallbackRelay owner;
    private String result;

    JsResultPost(JsCallbackRelay ownerTarget, String resultArg) {
        super();
        owner = ownerTarget;
        result = resultArg;
    }

    @Override
    public final void safeRun() {
        owner.callback.onResult(this.result);
    }
}
