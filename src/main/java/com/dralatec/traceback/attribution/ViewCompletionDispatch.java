/*
 * Task that, when it runs, calls the completion listener held by the ViewCompletionReplacer behind
 * its forwarder, passing the finished player.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class ViewCompletionDispatch extends SafeRunnable {

    private ViewCompletionForwarder owner;
    private MediaPlayer player;

    ViewCompletionDispatch(ViewCompletionForwarder ownerTarget, MediaPlayer playerArg) {
        owner = ownerTarget;
        player = playerArg;
    }

    @Override
    public final void safeRun() {
        // The listener is reached through two owner links: first the forwarder, then the replacer.
        owner.owner.listener.onCompletion(player);
    }
}
