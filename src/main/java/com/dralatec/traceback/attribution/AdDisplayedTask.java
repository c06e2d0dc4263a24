/*
 * Defers a primary ad-displayed notification. The constructor stores the ad data, view and
 * activity, and safeRun later passes them unchanged to the listener's onAdDisplayed on whichever
 * thread runs the task.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdDisplayedTask extends SafeRunnable {

    private JSONObject adData;
    private AbstractAdConnector.AdDisplayedScope owner;
    private Object activity;
    private Object view;
    private IAdListener listener;

    AdDisplayedTask(AbstractAdConnector.AdDisplayedScope owner, IAdListener listener, JSONObject adData, Object view, Object activity) {
        this.owner = owner;
        this.listener = listener;
        this.adData = adData;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // listener is used without a null check.
        listener.onAdDisplayed(adData, view, activity);
    }
}
