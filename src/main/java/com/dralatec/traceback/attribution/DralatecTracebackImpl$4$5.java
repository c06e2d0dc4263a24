package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

/** Logs each event the library builds, while monitoring is on. */
final class DralatecTracebackImpl$4$5 implements EventBuilder.EventListener {
    final DralatecTracebackImpl$4 outer;

    DralatecTracebackImpl$4$5(DralatecTracebackImpl$4 outer) {
        this.outer = outer;
    }

    @Override
    public void onEventGenerated(JSONObject event) {
        LogUtils.LogDebug(DralatecTracebackImpl.class.getSimpleName(), event.toString());
    }
}
