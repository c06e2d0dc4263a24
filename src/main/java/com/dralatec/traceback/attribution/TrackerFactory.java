/*
 * Chooses the AnalyticsTracker at creation time: SdkTracker when BuildFlags reports enabled,
 * otherwise ReflectionTracker, both given the same context and settings.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

/**
 * Builds the {@link AnalyticsTracker} variant selected by {@link BuildFlags#isEnabled()}.
 */
public final class TrackerFactory {
    public static AnalyticsTracker create(Context context, EventManager settings) {
        if (BuildFlags.isEnabled()) {
            return new AnalyticsTracker.SdkTracker(context, settings);
        } else {
            return new AnalyticsTracker.ReflectionTracker(context, settings);
        }
    }
}
