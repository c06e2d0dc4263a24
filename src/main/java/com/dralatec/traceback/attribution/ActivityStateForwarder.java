package com.dralatec.traceback.attribution;

import android.app.Activity;

/**
 * Forwards activity resume and pause callbacks to the connector as activity events, so the
 * connector sees each foreground change.
 */
final class ActivityStateForwarder extends LifecycleListener {

    private AbstractAdConnector bridge;

    ActivityStateForwarder(AbstractAdConnector connector) {
        bridge = connector;
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        // Resume and pause use the same payload builder, so both events carry the same fields for
        // an activity.
        bridge.sendEvent(bridge.EVENT_ACT_RESUMED, bridge.buildEventJson(activity));
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        bridge.sendEvent(bridge.EVENT_ACT_PAUSED, bridge.buildEventJson(activity));
    }
}
