/*
 * Forwards an activity-destroyed event to the handler's lifecycle listener and drops the activity
 * from the handler when the destroy is final.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class ActivityDestroyedTask extends SafeRunnable {
    private ActivityAdHandler handler;
    private Activity activity;

    ActivityDestroyedTask(ActivityAdHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (this.handler.shouldHandle(this.activity)) {
            this.handler.getLifecycleListener().onActivityDestroyed(this.activity);
            // A destroy for a configuration change has isFinishing() false, so the activity is
            // kept; removal needs an active session, the restoring flag and a finishing activity.
            if (this.handler.isSessionActive() && this.handler.isRestoring() && this.activity.isFinishing()) {
                this.handler.removeActivity(this.activity);
            }
        }

    }
}
