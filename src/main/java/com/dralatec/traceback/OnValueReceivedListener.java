package com.dralatec.traceback;

/** Receives a remote value loaded by key. */
public interface OnValueReceivedListener {
    void onValueReceived(String key, String value);
}
