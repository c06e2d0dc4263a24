/*
 * Runs a deferred click on the connector thread. It follows parent to the replacement task and
 * calls the original OnClickListener with the clicked view.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class ClickDispatchTask extends SafeRunnable {

    @Override
    public final void safeRun() {
        // Throws if that task's original listener is null.
        parent.task.listener.onClick(view);
    }
    private ReplacementClickListener parent;
    private android.view.View view;
    ClickDispatchTask(ReplacementClickListener parent, android.view.View view) {
        this.parent = parent;
        this.view = view;
    }
}
