/*
 * Carries one built event object from a SendEventRunnable to that runnable's listener; the parent
 * posts it through ThreadHelper.runOnUiThread.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class NotifyListenerRunnable extends SafeRunnable {
    private JSONObject generatedEvent;
    private SendEventRunnable parent;

    NotifyListenerRunnable(SendEventRunnable parentRunnable, JSONObject event) {
        this.parent = parentRunnable;
        this.generatedEvent = event;
    }

    @Override
    public final void safeRun() {
        this.parent.listener.onEventGenerated(this.generatedEvent);
    }
}
