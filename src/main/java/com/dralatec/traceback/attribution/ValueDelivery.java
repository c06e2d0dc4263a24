/*
 * Runnable that passes one key and value to the listener when it is run, so delivery happens on
 * whatever thread executes it.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;

final class ValueDelivery extends SafeRunnable {
    private FetchTask fetchTask;
    private OnValueReceivedListener listener;
    private String key;
    private String value;

    ValueDelivery(FetchTask fetchTask, OnValueReceivedListener listener,
                  String key, String value) {
        this.fetchTask = fetchTask;
        this.listener = listener;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void safeRun() {
        listener.onValueReceived(key, value);
    }
}
