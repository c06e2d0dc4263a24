/*
 * Holds the outcome of one HttpClient request: the body text, a StatusInfo with the status code
 * and message, and the elapsed time measured with AdIds.elapsedTime.
 */
package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResult {
    private StatusInfo status;
    private String body;
    private long elapsed;

    public HttpResult(String body, int code, String message, long elapsed) {
        this.body = body;
        this.elapsed = elapsed;
        status = new StatusInfo(code, message);
    }

    public final String getBody() { return body; }
    public final JSONObject getJson() throws JSONException {
        // A null or empty body, as readBody gives for error replies, yields an empty object. Any
        // other text must parse as a JSON object or a JSONException is thrown.
        return !TextUtils.isEmpty(body) ? new JSONObject(body) : new JSONObject();
    }
    public final StatusInfo getStatus() { return status; }
    public final long getElapsed() { return elapsed; }

    /**
     * Pairs the HTTP status code with its reason message as read from the connection.
     */
    public static final class StatusInfo {
        private int code;
        private String message;

        public StatusInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final int getCode() { return code; }
        public final String getMessage() { return message; }
    }
}
