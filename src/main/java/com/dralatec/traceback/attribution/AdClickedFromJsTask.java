/*
 * Defers one JS-originated ad click to an IAdListener. The constructor captures the click's JSON
 * data, view, extra value and activity, and safeRun later passes them unchanged to
 * onAdClickedFromJs, so the listener runs wherever the task is executed rather than where it was
 * created.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdClickedFromJsTask extends SafeRunnable {

    private JSONObject adData;
    private AbstractAdConnector.AdClickedFromJsScope owner;
    private Object activity;
    private Object extra;
    private Object view;
    private IAdListener listener;

    AdClickedFromJsTask(AbstractAdConnector.AdClickedFromJsScope owner,
                        IAdListener listener,
                        JSONObject adData,
                        Object view,
                        Object extra,
                        Object activity) {
        this.owner = owner;
        this.listener = listener;
        this.adData = adData;
        this.view = view;
        this.extra = extra;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // listener is dereferenced without a check, so it must be non-null by the time the task
        // runs.
        listener.onAdClickedFromJs(adData, view, extra, activity);
    }
}
