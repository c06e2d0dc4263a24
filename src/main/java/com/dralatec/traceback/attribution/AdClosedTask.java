/*
 * Defers an ad-closed notification. The constructor stores the ad data, view and activity, and
 * safeRun later passes them to the listener's onAdClosed. Close events carry no extra value, so
 * there are only three arguments.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdClosedTask extends SafeRunnable {

    private JSONObject adData;
    private AbstractAdConnector.AdClosedScope owner;
    private Object activity;
    private Object view;
    private IAdListener listener;

    AdClosedTask(AbstractAdConnector.AdClosedScope owner, IAdListener listener, JSONObject adData, Object view, Object activity) {
        this.owner = owner;
        this.listener = listener;
        this.adData = adData;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // listener is used without a null check.
        listener.onAdClosed(adData, view, activity);
    }
}
