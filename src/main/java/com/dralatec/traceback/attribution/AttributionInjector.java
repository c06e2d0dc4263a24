package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;
import com.kochava.base.Tracker;

import org.json.JSONObject;

/**
 * Fetches the install attribution held by the Kochava tracker: {@link Tracker#getAttribution()} is empty until
 * Kochava has it, so it is checked on the main thread every 5 seconds, up to 20 attempts.
 */
public final class AttributionInjector implements SyncAction {
    /**
     * Never reset, so after 20 empty reads this instance stops polling for good.
     */
    int attempts = 0;

    private AttributionInjector() {
    }

    static SyncAction create() {
        return new AttributionInjector();
    }

    @Override
    public final void fetch(Context context, final ResultCallback callback) {
        ThreadHelper.postToMain(new SafeRunnable() {
            @Override
            public void safeRun() throws Exception {
                String attribution = Tracker.getAttribution();
                if (attribution == null || attribution.length() == 0) {
                    attempts++;
                    if (attempts < 20) {
                        // Reposting this same runnable keeps the attempt count across retries.
                        ThreadHelper.postDelayedToMain(this, 5000L);
                    }
                    return;
                }
                // Nothing is reposted after this point, so a parse failure here also ends polling.
                callback.onResult(StringDecoder.kochavaAttributionName, JsonHelper.toStringMap(new JSONObject(attribution)),
                        Tracker.getDeviceId());
            }
        });
    }
}
