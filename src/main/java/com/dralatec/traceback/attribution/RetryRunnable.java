/*
 * Polls every five seconds for stored attribution data once the listener is registered, up to 20
 * attempts, and dispatches the first map it obtains.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

final class RetryRunnable extends SafeRunnable {

    private AppsFlyerReporter owner;
    private Context appContext;
    private ResultCallback callback;

    RetryRunnable(AppsFlyerReporter owner,
             Context appContext,
             ResultCallback callback) {
        this.owner = owner;
        this.appContext = appContext;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // Returning here does not reschedule, so one early exit ends the whole chain.
        if (!owner.installListenerSet || owner.reported) {
            return;
        }

        try {
            // trying to obtain initial attribution parameters
            owner.attemptCount++;

            Map referrerMap = AppsFlyerReporter.getReferrerMap(appContext);
            // Success also does not reschedule; reported is set later by
            // ConversionDispatchRunnable.
            owner.dispatchConversionData(appContext, referrerMap, callback);
            // everything's OK - stop retrying
        } catch (Exception e) {
            // attemptCount is incremented before this check, so the twentieth attempt is the last
            // one: attempt 19 fails and 19 < 20 reschedules, attempt 20 fails and stops. The new
            // Handler uses the current thread's looper, the main one here.
            if (e instanceof RuntimeException && owner.attemptCount < 20) {
                // parameters not available yet, retry later
                new Handler().postDelayed(this, 5000L);
            }
            // stop retrying
        }
    }
}
