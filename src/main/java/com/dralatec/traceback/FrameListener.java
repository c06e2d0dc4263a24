package com.dralatec.traceback;

/** Frame listener passed through to the agent; the tree calls no member of it. */
public interface FrameListener {
}
