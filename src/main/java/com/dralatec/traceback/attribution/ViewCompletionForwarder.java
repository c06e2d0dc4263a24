/*
 * Completion listener that ViewCompletionReplacer installs for a view. On completion it posts a
 * ViewCompletionDispatch through the connector instead of calling the original listener inline.
 */
package com.dralatec.traceback.attribution;

import android.media.MediaPlayer;

final class ViewCompletionForwarder implements MediaPlayer.OnCompletionListener {

    final ViewCompletionReplacer owner;

    ViewCompletionForwarder(ViewCompletionReplacer ownerTarget) {
        owner = ownerTarget;
    }

    @Override
    public final void onCompletion(final MediaPlayer player) {
        owner.connector.postOnConnectorThread(new ViewCompletionDispatch(this, player));
    }
}
