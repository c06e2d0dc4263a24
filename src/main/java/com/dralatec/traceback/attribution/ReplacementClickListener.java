/*
 * Stands in for a view's original click listener. Each click is posted to the owner's connector
 * thread as a ClickDispatchTask instead of being handled on the calling thread.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

final class ReplacementClickListener implements View.OnClickListener {

    final ReplaceClickListenerTask task;

    ReplacementClickListener(ReplaceClickListenerTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        // Returns at once; the original listener runs later, once the connector thread executes
        // the task.
        task.owner.postOnConnectorThread(new ClickDispatchTask(this, view));
    }
}
