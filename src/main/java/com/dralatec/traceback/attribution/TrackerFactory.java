package com.dralatec.traceback.attribution;

import android.content.Context;

/**
 * Builds the {@link AnalyticsTracker} variant selected by {@link Prode#isEnabled()}.
 */
public final class TrackerFactory {
    public static AnalyticsTracker create(Context context, EventManager settings) {
        if (Prode.isEnabled()) {
            return new AnalyticsTracker.SdkTracker(context, settings);
        } else {
            return new AnalyticsTracker.ReflectionTracker(context, settings);
        }
    }
}
