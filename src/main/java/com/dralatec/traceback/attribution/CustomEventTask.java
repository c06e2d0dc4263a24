/*
 * Defers a custom ad event. The constructor stores the ad data, view and activity, and safeRun
 * later passes them unchanged to the listener's onCustomEvent, just as the other ad tasks do for
 * their callbacks.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class CustomEventTask extends SafeRunnable {

    private JSONObject adData;
    private AbstractAdConnector.CustomEventScope owner;
    private Object activity;
    private Object view;
    private IAdListener listener;

    CustomEventTask(AbstractAdConnector.CustomEventScope owner, IAdListener listener, JSONObject adData, Object view, Object activity) {
        this.owner = owner;
        this.listener = listener;
        this.adData = adData;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // listener is used without a null check.
        listener.onCustomEvent(adData, view, activity);
    }
}
