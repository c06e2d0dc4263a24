package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class RetryTask extends SafeRunnable {
    private SendCallback outer;

    RetryTask(SendCallback callback) {
        this.outer = callback;
    }

    @Override
    public final void safeRun() {
        this.outer.queue.sendRequest();
    }
}
