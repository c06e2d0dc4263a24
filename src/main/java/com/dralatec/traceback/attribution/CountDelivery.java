package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class CountDelivery extends SafeRunnable {
    private int count;
    private CountTask owner;

    CountDelivery(CountTask countTask, int i) {
        this.owner = countTask;
        this.count = i;
    }

    @Override
    public final void safeRun() {
        this.owner.callback.onCount(this.count);
    }
}
