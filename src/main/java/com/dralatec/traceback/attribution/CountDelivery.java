/*
 * Hands a finished entry count to the owning CountTask's callback when run, reading the callback
 * through that task.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class CountDelivery extends SafeRunnable {
    private int count;
    private CountTask owner;

    CountDelivery(CountTask owner, int count) {
        this.owner = owner;
        this.count = count;
    }

    @Override
    public final void safeRun() {
        this.owner.callback.onCount(this.count);
    }
}
