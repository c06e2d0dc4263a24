/*
 * Defers a secondary display notification. The constructor stores the ad data, view and activity,
 * and safeRun later calls onAdDisplayedExtra with them. This is kept separate from onAdDisplayed,
 * so listeners can handle the two kinds of display apart.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdDisplayedExtraTask extends SafeRunnable {

    private JSONObject adData;
    private AbstractAdConnector.AdDisplayedExtraScope owner;
    private Object activity;
    private Object view;
    private IAdListener listener;

    AdDisplayedExtraTask(AbstractAdConnector.AdDisplayedExtraScope owner, IAdListener listener, JSONObject adData, Object view, Object activity) {
        this.owner = owner;
        this.listener = listener;
        this.adData = adData;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // listener is used without a null check.
        listener.onAdDisplayedExtra(adData, view, activity);
    }
}
