/*
 * Task that, when it runs, calls the completion listener held by the PlayerCompletionReplacer
 * behind its forwarder, passing the player that finished.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class PlayerCompletionDispatch extends SafeRunnable {

    private PlayerCompletionForwarder owner;
    private MediaPlayer player;

    PlayerCompletionDispatch(PlayerCompletionForwarder ownerTarget, MediaPlayer playerArg) {
        owner = ownerTarget;
        player = playerArg;
    }

    @Override
    public final void safeRun() {
        // The listener is reached through two owner links: first the forwarder, then the replacer.
        owner.owner.listener.onCompletion(player);
    }
}
