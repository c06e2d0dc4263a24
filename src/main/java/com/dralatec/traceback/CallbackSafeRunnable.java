package com.dralatec.traceback;

/** A SafeRunnable for ad-SDK callback work, run on the connector thread. */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
