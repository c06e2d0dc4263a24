package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

final class ListenerRegistrationRunnable extends SafeRunnable {

    private AttributionReporter2 owner;

    private Context appContext;
    private ResultCallback callback;

    ListenerRegistrationRunnable(AttributionReporter2 owner,
                                 Context appContext,
                                 ResultCallback callback) {
        this.owner = owner;
        this.appContext = appContext;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        owner.registerListener(appContext, callback);
    }
}
