/*
 * Forwards an activity-resumed event, marks the handler unpaused and active, and shows the
 * activity's ad when the restore flags allow.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class ActivityResumedTask extends SafeRunnable {
    private ActivityAdHandler handler;
    private Activity activity;

    ActivityResumedTask(ActivityAdHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (this.handler.shouldHandle(this.activity)) {
            this.handler.getLifecycleListener().onActivityResumed(this.activity);
            this.handler.setPaused(false);
            this.handler.setActive(true);
            // For example, restoring=true and recreating=false skips the ad, while restoring=false
            // shows it; a finishing activity never gets one.
            if ((!this.handler.isRestoring() || this.handler.isRecreating()) && !this.activity.isFinishing()) {
                this.handler.showAd(this.activity, ActivityAdHandler.getAdForActivity(this.activity));
            }

            // Ends the pending state that ActivityCreatedTask set when the activity came from a
            // saved bundle.
            this.handler.setPending(false);
        }

    }
}
