/*
 * Task posted by LocalEventRelay that, when it runs, calls the wrapped event's onEvent with the
 * captured data and arguments.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class LocalEventPost extends SafeRunnable {

    private LocalEventRelay owner;
    private JSONObject object;
    /**
     * The same array object given to the relay's onEvent. No copy is made here.
     */
    private Object[] args;

    LocalEventPost(LocalEventRelay ownerTarget, JSONObject objectArg, Object[] argsArg) {
        owner = ownerTarget;
        object = objectArg;
        args = argsArg;
    }

    @Override
    public final void safeRun() {
        owner.event.onEvent(this.object, this.args);
    }
}
