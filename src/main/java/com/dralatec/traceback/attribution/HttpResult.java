package com.dralatec.traceback.attribution;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResult {
    private StatusInfo status;
    private String body;
    private long elapsed;

    public HttpResult(String b, int s, String m, long e) {
        body = b;
        elapsed = e;
        status = new StatusInfo(s, m);
    }

    public final String getBody() { return body; }
    public final JSONObject getJson() throws JSONException {
        return !TextUtils.isEmpty(body) ? new JSONObject(body) : new JSONObject();
    }
    public final StatusInfo getStatus() { return status; }
    public final long getElapsed() { return elapsed; }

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
