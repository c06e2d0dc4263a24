/*
 * Forwards an activity-started event to the handler's lifecycle listener when the handler accepts
 * the activity; no handler state changes here.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class ActivityStartedTask extends SafeRunnable {
    private ActivityAdHandler handler;
    private Activity activity;

    ActivityStartedTask(ActivityAdHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (this.handler.shouldHandle(this.activity)) {
            this.handler.getLifecycleListener().onActivityStarted(this.activity);
        }

    }
}
