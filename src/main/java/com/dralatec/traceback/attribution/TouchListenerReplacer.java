/*
 * Task that, when it runs, asks the connector's agent to put a TouchForwarder on a view in place
 * of the given touch listener.
 */
package com.dralatec.traceback.attribution;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class TouchListenerReplacer extends SafeRunnable {

    final AbstractAdConnector connector;
    /**
     * Called later by each TouchDispatch. Its boolean result is discarded there.
     */
    final View.OnTouchListener listener;
    private View view;

    TouchListenerReplacer(AbstractAdConnector connectorTarget, View viewArg, View.OnTouchListener listenerArg) {
        super();
        connector = connectorTarget;
        view = viewArg;
        listener = listenerArg;
    }

    @Override
    public final void safeRun() {
        // The forwarder holds this replacer, which is how the deferred dispatch finds both the
        // connector and the original listener.
        connector.getAgent().replaceOnTouchListener(this.view, new TouchForwarder(this));
    }
}
