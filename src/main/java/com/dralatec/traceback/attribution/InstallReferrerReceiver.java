package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the install-referrer broadcast that the store sends to the app after its install (declared in the
 * manifest) and keeps the referrer for {@link PreferenceSyncer}, which reports it at the next start.
 */
public final class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // All work is in PreferenceSyncer.storeExtra, and the receiver keeps no state between
        // broadcasts.
        PreferenceSyncer.storeExtra(context, intent);
    }
}
