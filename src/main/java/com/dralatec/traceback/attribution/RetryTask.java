/*
 * Delayed task that sends the queue's request again, reaching the queue through the callback it
 * holds.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class RetryTask extends SafeRunnable {
    private SendCallback callback;

    RetryTask(SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // Sending again unpauses the queue before posting.
        this.callback.queue.sendRequest();
    }
}
