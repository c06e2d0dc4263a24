package com.dralatec.traceback.attribution;

import android.view.MotionEvent;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

/**
 * Hands a touch to the original listener on the connector thread, together with the view and event
 * that were captured.
 */
final class TouchDispatch extends SafeRunnable {

    private TouchForwarder owner;
    private View view;
    private MotionEvent event;

    TouchDispatch(TouchForwarder ownerTarget, View viewArg, MotionEvent eventArg) {
        owner = ownerTarget;
        view = viewArg;
        event = eventArg;
    }

    @Override
    public final void safeRun() {
        // The event object is a copy of the one the view received (TouchForwarder), so it is still
        // valid after the touch callback has returned.
        owner.owner.listener.onTouch(view, event);
    }
}
