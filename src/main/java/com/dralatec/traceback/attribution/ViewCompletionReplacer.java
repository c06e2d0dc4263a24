/*
 * Task that, when it runs, asks the connector's agent to replace the media completion listener
 * attached to a view with a ViewCompletionForwarder bound to this object.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class ViewCompletionReplacer extends SafeRunnable {

    final AbstractAdConnector connector;
    /**
     * The listener that every posted completion task calls in the end. It is fixed at
     * construction.
     */
    final MediaPlayer.OnCompletionListener listener;
    private View view;

    ViewCompletionReplacer(AbstractAdConnector connectorTarget, View viewArg, MediaPlayer.OnCompletionListener listenerArg) {
        super();
        connector = connectorTarget;
        view = viewArg;
        listener = listenerArg;
    }

    @Override
    public final void safeRun() {
        // Unlike PlayerCompletionReplacer, this targets a View rather than a MediaPlayer, through
        // the agent's view overload.
        connector.getAgent().replaceOnMediaCompletionListener(this.view, new ViewCompletionForwarder(this));
    }
}
