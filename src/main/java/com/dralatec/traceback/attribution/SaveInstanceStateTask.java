/*
 * Forwards a save-instance-state event, stores the handler's restoring flag in the outgoing bundle
 * and marks the handler paused.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.SafeRunnable;

final class SaveInstanceStateTask extends SafeRunnable {
    private ActivityAdHandler handler;
    private Activity activity;
    private Bundle bundle;

    SaveInstanceStateTask(ActivityAdHandler handler, Activity activity, Bundle bundle) {
        this.handler = handler;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public final void safeRun() {
        if (this.handler.shouldHandle(this.activity)) {
            this.handler.getLifecycleListener().onActivitySaveInstanceState(this.activity, this.bundle);
            if (this.bundle != null) {
                // Written under the same key ActivityCreatedTask reads, so the restoring flag
                // survives the activity being recreated.
                this.bundle.putBoolean(ActivityAdHandler.getStateKey(), this.handler.isRestoring());
            }

            // Paused stays set until ActivityResumedTask clears it.
            this.handler.setPaused(true);
        }

    }
}
