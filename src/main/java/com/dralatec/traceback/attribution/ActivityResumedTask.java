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
        if (ActivityAdHandler.shouldHandle(this.handler, this.activity)) {
            ActivityAdHandler.getLifecycleListener(this.handler).onActivityResumed(this.activity);
            ActivityAdHandler.setPaused(this.handler, false);
            ActivityAdHandler.setActive(this.handler, true);
            if ((!ActivityAdHandler.isRestoring(this.handler) || ActivityAdHandler.isRecreating(this.handler)) && !this.activity.isFinishing()) {
                this.handler.showAd(this.activity, ActivityAdHandler.getAdForActivity(this.activity));
            }

            ActivityAdHandler.setPending(this.handler, false);
        }

    }
}
