package com.dralatec.traceback;

/** Frame listener passed through to the agent; it declares no methods. */
public interface FrameListener {
}
