/*
 * Defers a view-attached notification. The constructor stores the ad data, view and activity, and
 * safeRun later passes them unchanged to the listener's onViewAttached on whichever thread
 * executes the task.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class ViewAttachedTask extends SafeRunnable {

    private JSONObject adData;
    private AbstractAdConnector.ViewAttachedScope owner;
    private Object activity;
    private Object view;
    private IAdListener listener;

    ViewAttachedTask(AbstractAdConnector.ViewAttachedScope owner, IAdListener listener, JSONObject adData, Object view, Object activity) {
        this.owner = owner;
        this.listener = listener;
        this.adData = adData;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // listener is used without a null check.
        listener.onViewAttached(adData, view, activity);
    }
}
