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
        if (ActivityAdHandler.shouldHandle(this.handler, this.activity)) {
            ActivityAdHandler.getLifecycleListener(this.handler).onActivityStopped(this.activity);
            if (ActivityAdHandler.isSessionActive(this.handler) && !ActivityAdHandler.isVisible(this.handler) && this.activity.isFinishing()) {
                this.handler.removeActivity(this.activity);
            }
        }
    }
}
