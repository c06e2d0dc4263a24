package com.dralatec.traceback;

/** Calls functions of a loaded JS context. */
public interface JsContext {
    void callFunction(JsCallback callback, String name, Object... args);
}
