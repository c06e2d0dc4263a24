/*
 * Completion listener that PlayerCompletionReplacer installs on a player. On completion it posts a
 * PlayerCompletionDispatch through the connector instead of calling the original listener
 * directly.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

final class PlayerCompletionForwarder implements MediaPlayer.OnCompletionListener {

    final PlayerCompletionReplacer owner;

    PlayerCompletionForwarder(PlayerCompletionReplacer ownerTarget) {
        owner = ownerTarget;
    }

    @Override
    public final void onCompletion(final MediaPlayer player) {
        owner.connector.postOnConnectorThread(new PlayerCompletionDispatch(this, player));
    }
}
