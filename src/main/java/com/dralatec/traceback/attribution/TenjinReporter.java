package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;
import com.tenjin.android.AttributionInfoCallback;
import com.tenjin.android.TenjinSDK;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Fetches the install attribution of the Tenjin SDK. The app creates the SDK's instance with its own API key,
 * so the instance is read from Tenjin's static field of its own type, found by type; until the app has created
 * it, it is checked on the main thread every 5 seconds, up to 20 attempts.
 */
public final class TenjinReporter implements SyncAction {
    /**
     * Counts polls that found no instance. It lives on this reporter, so every repost of the same
     * runnable adds to it.
     */
    int attempts = 0;
    FinderHolder reflector = new FinderHolder();

    @Override
    public final void fetch(Context context, final ResultCallback callback) {
        ThreadHelper.postToMain(new SafeRunnable() {
            @Override
            public void safeRun() throws Exception {
                // Finds TenjinSDK's static field whose type is TenjinSDK itself, so no field name
                // is needed.
                Field instanceField = reflector.getFinder().findField(TenjinSDK.class, TenjinSDK.class, 0, true,
                        Modifier.STATIC, 0, false, 0);
                TenjinSDK tenjin = (TenjinSDK) instanceField.get(null);
                if (tenjin == null) {
                    attempts++;
                    if (attempts < 20) {
                        // Reposts this same runnable. The first poll runs at once and the 20th
                        // miss posts nothing more, so the last check comes at about 95 s (19 ×
                        // 5000 ms); after that the callback is never called.
                        ThreadHelper.postDelayedToMain(this, 5000L);
                    }
                    return;
                }
                tenjin.getAttributionInfo(new AttributionInfoCallback() {
                    @Override
                    public void onSuccess(final Map<String, String> data) {
                        // Only onSuccess reaches the callback, always on the UI thread and always
                        // with a null third argument.
                        ThreadHelper.runOnUiThread(new SafeRunnable() {
                            @Override
                            public void safeRun() {
                                callback.onResult(StringDecoder.tenjinAttributionName, data, null);
                            }
                        });
                    }
                });
            }
        });
    }
}
