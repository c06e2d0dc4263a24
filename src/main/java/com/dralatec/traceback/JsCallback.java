package com.dralatec.traceback;

/** Reply of a JS utils function call. */
public interface JsCallback {
    /**
     * Both result and error arrive as strings, and the caller parses any structure.
     */
    void onResult(String result);

    void onError(String error);
}
