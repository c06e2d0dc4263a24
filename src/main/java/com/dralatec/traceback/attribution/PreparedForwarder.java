/*
 * Prepared listener that ViewPreparedReplacer installs. It defers the original listener by posting
 * a PreparedDispatch through the connector instead of calling it inline.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {

    final ViewPreparedReplacer owner;

    PreparedForwarder(ViewPreparedReplacer ownerTarget) {
        owner = ownerTarget;
    }

    @Override
    public final void onPrepared(final MediaPlayer player) {
        owner.connector.postOnConnectorThread(new PreparedDispatch(this, player));
    }
}
