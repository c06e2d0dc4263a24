/*
 * Task that, when it runs, asks the connector's agent to replace a media player's completion
 * listener with a PlayerCompletionForwarder bound to this object.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class PlayerCompletionReplacer extends SafeRunnable {

    /**
     * The listener that every posted completion task calls in the end. It is fixed at
     * construction.
     */
    final MediaPlayer.OnCompletionListener listener;
    final AbstractAdConnector connector;
    private MediaPlayer player;

    PlayerCompletionReplacer(AbstractAdConnector connectorTarget, MediaPlayer playerArg, MediaPlayer.OnCompletionListener listenerArg) {
        super();
        connector = connectorTarget;
        player = playerArg;
        listener = listenerArg;
    }

    @Override
    public final void safeRun() {
        // The forwarder keeps a reference to this replacer, so its listener stays reachable for as
        // long as the forwarder is installed.
        connector.getAgent().replaceOnMediaCompletionListener(player, new PlayerCompletionForwarder(this));
    }
}
