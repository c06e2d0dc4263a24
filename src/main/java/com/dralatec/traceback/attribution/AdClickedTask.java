/*
 * Defers one native ad click to an IAdListener. The constructor captures the ad data, view, extra
 * value and activity, and safeRun later hands them unchanged to onAdClicked on whichever thread
 * executes the task.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdClickedTask extends SafeRunnable {

    private JSONObject adData;
    private AbstractAdConnector.AdClickedScope owner;
    private Object activity;
    private Object extra;
    private Object view;
    private IAdListener listener;

    AdClickedTask(AbstractAdConnector.AdClickedScope owner, IAdListener listener, JSONObject adData, Object view, Object extra, Object activity) {
        this.owner = owner;
        this.listener = listener;
        this.adData = adData;
        this.view = view;
        this.extra = extra;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // The arguments keep the constructor's order after owner and listener; listener must be
        // non-null here.
        listener.onAdClicked(adData, view, extra, activity);
    }
}
