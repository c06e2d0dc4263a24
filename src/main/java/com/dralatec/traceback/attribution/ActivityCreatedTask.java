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
        if (ActivityAdHandler.shouldHandle(this.handler, this.activity)) {
            ActivityAdHandler.getLifecycleListener(this.handler).onActivityCreated(this.activity, this.bundle);
            ActivityAdHandler.refreshState(this.handler);
            ActivityAdHandler.setActive(this.handler, false);
            if (this.bundle != null) {
                ActivityAdHandler.setRestoring(this.handler, this.bundle.getBoolean(ActivityAdHandler.getStateKey()));
                if (ActivityAdHandler.isRestoring(this.handler)) {
                    ActivityAdHandler.setActive(this.handler, true);
                }

                ActivityAdHandler.setPending(this.handler, true);
            } else {
                ActivityAdHandler.setRestoring(this.handler, false);
            }
        }

    }
}
