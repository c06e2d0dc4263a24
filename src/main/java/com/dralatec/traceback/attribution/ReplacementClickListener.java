package com.dralatec.traceback.attribution;

import android.view.View;

/**
 * Installed in place of a view's click listener; each click is moved to the connector thread and
 * not handled inline.
 */
final class ReplacementClickListener implements View.OnClickListener {

    final ReplaceClickListenerTask task;

    ReplacementClickListener(ReplaceClickListenerTask p) {
        task = p;
    }

    @Override
    public final void onClick(android.view.View v) {
        // Posts the click and returns at once, so the original listener runs later and on the
        // connector thread, not the UI thread.
        task.owner.postOnConnectorThread(new ClickDispatchTask(ReplacementClickListener.this, v));
    }
}
