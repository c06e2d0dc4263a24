/*
 * Carries a reporter, context and callback into a runnable so that fetch can run registerListener
 * on the main looper.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

final class ListenerRegistrationRunnable extends SafeRunnable {

    private AppsFlyerReporter owner;

    private Context appContext;
    private ResultCallback callback;

    ListenerRegistrationRunnable(AppsFlyerReporter owner,
                                 Context appContext,
                                 ResultCallback callback) {
        this.owner = owner;
        this.appContext = appContext;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // Registration failures are handled inside registerListener, which leaves
        // installListenerSet false.
        owner.registerListener(appContext, callback);
    }
}
