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
        if (ActivityAdHandler.shouldHandle(this.handler, this.activity)) {
            ActivityAdHandler.getLifecycleListener(this.handler).onActivityDestroyed(this.activity);
            if (ActivityAdHandler.isSessionActive(this.handler) && ActivityAdHandler.isRestoring(this.handler) && this.activity.isFinishing()) {
                this.handler.removeActivity(this.activity);
            }
        }

    }
}
