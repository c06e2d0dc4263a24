/*
 * Forwards an activity-stopped event and drops a finishing activity from the handler once it is no
 * longer visible.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class ActivityStoppedTask extends SafeRunnable {
    private ActivityAdHandler handler;
    private Activity activity;

    ActivityStoppedTask(ActivityAdHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (this.handler.shouldHandle(this.activity)) {
            this.handler.getLifecycleListener().onActivityStopped(this.activity);
            // All three conditions must hold: active session, handler not visible, and the
            // activity finishing; a stop for backgrounding keeps it.
            if (this.handler.isSessionActive() && !this.handler.isVisible() && this.activity.isFinishing()) {
                this.handler.removeActivity(this.activity);
            }
        }
    }
}
