/*
 * Declares a single callback that signals readiness.
 */
package com.dralatec.traceback.attribution;

public interface ReadyListener {
  void onReady();
}
