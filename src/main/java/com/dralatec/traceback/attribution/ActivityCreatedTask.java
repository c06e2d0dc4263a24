/*
 * Replays an activity-created event to the handler's lifecycle listener, then resets the handler's
 * flags and rebuilds them from the saved-state bundle.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.SafeRunnable;

final class ActivityCreatedTask extends SafeRunnable {
    private ActivityAdHandler handler;
    private Activity activity;
    private Bundle bundle;

    ActivityCreatedTask(ActivityAdHandler handler, Activity activity, Bundle bundle) {
        this.handler = handler;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public final void safeRun() {
        // The handler decides whether this activity concerns it; every task in this package checks
        // shouldHandle first and does nothing otherwise.
        if (this.handler.shouldHandle(this.activity)) {
            this.handler.getLifecycleListener().onActivityCreated(this.activity, this.bundle);
            this.handler.refreshState();
            // Active is cleared on every creation and only turned back on below when the bundle
            // carries a true restoring flag.
            this.handler.setActive(false);
            if (this.bundle != null) {
                // Reads the flag SaveInstanceStateTask wrote under the same key; if the key is
                // absent, Bundle.getBoolean returns false.
                this.handler.setRestoring(this.bundle.getBoolean(ActivityAdHandler.getStateKey()));
                if (this.handler.isRestoring()) {
                    this.handler.setActive(true);
                }

                // Pending is set for any recreation from a bundle and is cleared again by
                // ActivityResumedTask.
                this.handler.setPending(true);
            } else {
                // A fresh creation with no bundle is never treated as restoring.
                this.handler.setRestoring(false);
            }
        }

    }
}
