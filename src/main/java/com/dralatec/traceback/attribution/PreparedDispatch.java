/*
 * Task that, when it runs, calls the prepared listener held by the ViewPreparedReplacer behind its
 * forwarder, passing the prepared player.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class PreparedDispatch extends SafeRunnable {

    private PreparedForwarder owner;
    private MediaPlayer player;

    PreparedDispatch(PreparedForwarder ownerTarget, MediaPlayer playerArg) {
        owner = ownerTarget;
        player = playerArg;
    }

    @Override
    public final void safeRun() {
        owner.owner.listener.onPrepared(player);
    }
}
