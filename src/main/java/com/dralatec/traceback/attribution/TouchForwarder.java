/*
 * Touch listener that TouchListenerReplacer installs on a view. It records each event with
 * TouchTracker and posts the original listener's call for later.
 */
package com.dralatec.traceback.attribution;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwarder implements View.OnTouchListener {

    final TouchListenerReplacer owner;

    TouchForwarder(TouchListenerReplacer ownerTarget) {
        owner = ownerTarget;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        TouchTracker.getInstance().recordTouch(event);
        // MotionEvent.obtain makes a copy, because the received event may be recycled once this
        // method returns.
        owner.connector.postOnConnectorThread(new TouchDispatch(this, view, MotionEvent.obtain(event)));
        // The touch is reported as unconsumed. The view never sees the original listener's return
        // value.
        return false;
    }
}
