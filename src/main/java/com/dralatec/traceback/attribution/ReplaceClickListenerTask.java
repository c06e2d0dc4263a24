/*
 * Uses the owner's agent to swap a view's click listener for a ReplacementClickListener. The
 * replacement keeps this task as its link back to both the owner and the original listener.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class ReplaceClickListenerTask extends SafeRunnable {

    final AbstractAdConnector owner;

    @Override
    public final void safeRun() {
        owner.getAgent().replaceOnClickListener(view, new ReplacementClickListener(this));
    }
    private View view;
    /**
     * Package-visible and final because ClickDispatchTask reads it through
     * ReplacementClickListener.task.
     */
    final View.OnClickListener listener;

    ReplaceClickListenerTask(AbstractAdConnector owner, View view, View.OnClickListener listener) {
        this.owner = owner;
        this.view = view;
        this.listener = listener;
    }
}
