/*
 * Turns activity resume and pause lifecycle callbacks into connector events, each carrying a JSON
 * payload that the connector builds from the activity.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;

final class ActivityStateForwarder extends LifecycleListener {

    private AbstractAdConnector connector;

    ActivityStateForwarder(AbstractAdConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        // The payload is built at the moment of the callback, before sendEvent is called.
        connector.sendEvent(connector.EVENT_ACT_RESUMED, connector.buildEventJson(activity));
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        connector.sendEvent(connector.EVENT_ACT_PAUSED, connector.buildEventJson(activity));
    }
}
