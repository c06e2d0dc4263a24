/*
 * Task that, when it runs, asks the connector's agent to replace the media prepared listener
 * attached to a view with a PreparedForwarder bound to this object.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class ViewPreparedReplacer extends SafeRunnable {

    final AbstractAdConnector connector;
    /**
     * The listener that every posted PreparedDispatch calls in the end. It is fixed at
     * construction.
     */
    final MediaPlayer.OnPreparedListener listener;
    private View view;

    ViewPreparedReplacer(AbstractAdConnector connectorTarget, View viewArg, MediaPlayer.OnPreparedListener listenerArg) {
        super();
        connector = connectorTarget;
        view = viewArg;
        listener = listenerArg;
    }

    @Override
    public final void safeRun() {
        // The forwarder keeps this replacer, so the original listener stays reachable while the
        // forwarder is installed.
        connector.getAgent().replaceOnMediaPreparedListener(this.view, new PreparedForwarder(this));
    }
}
