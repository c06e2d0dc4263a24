/*
 * Wraps a local event listener so that onEvent reaches it through a post on the connector handler,
 * not on the calling thread.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class LocalEventRelay extends LocalEvent {

    final LocalEvent event;
    private AbstractAdConnector connector;

    LocalEventRelay(AbstractAdConnector ownerTarget, LocalEvent listenerArg) {
        super();
        connector = ownerTarget;
        event = listenerArg;
    }

    @Override
    public final void onEvent(JSONObject data, Object... args) {
        // The wrapped listener gets the relay's broadcast receiver before the post, so the
        // receiver is already set when the deferred onEvent runs.
        event.setBroadcastReceiver(getBroadcastReceiver());
        connector.getAgent().getConnectorHandler().post(new LocalEventPost(this, data, args));
    }
}
