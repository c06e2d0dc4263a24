/*
 * Defers a web chrome client event. It is the only task here besides the two click tasks that
 * carries an extra value. The constructor captures the data, view, extra and activity, and safeRun
 * passes them in that order to onWebChromeClientEvent.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class WebChromeClientEventTask extends SafeRunnable {

    private JSONObject adData;
    private AbstractAdConnector.WebChromeClientScope owner;
    private Object activity;
    private Object extra;
    private Object view;
    private IAdListener listener;

    WebChromeClientEventTask(AbstractAdConnector.WebChromeClientScope owner,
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
        // listener is used without a null check, so it must be non-null when the task runs.
        listener.onWebChromeClientEvent(adData, view, extra, activity);
    }
}
