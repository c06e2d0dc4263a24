/*
 * Subclasses implement onEvent and read its varargs through getParam; the receiver slot holds
 * whatever is set for this handler.
 */
package com.dralatec.traceback;

import android.content.BroadcastReceiver;

import org.json.JSONObject;

/** A local event handler; EventBroadcaster keeps the receiver it registered for it. */
public abstract class LocalEvent {
    private BroadcastReceiver broadcastReceiver;

    public LocalEvent() {
    }

    public abstract void onEvent(JSONObject data, Object... args);

    public void setBroadcastReceiver(BroadcastReceiver receiver) {
        this.broadcastReceiver = receiver;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    /**
     * Returns null instead of throwing when args is null or too short, e.g. index 2 with two args.
     * A negative index still throws.
     */
    protected Object getParam(int index, Object[] args) {
        return args != null && index < args.length ? args[index] : null;
    }
}
