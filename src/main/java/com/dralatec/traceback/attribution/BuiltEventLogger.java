package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

/** Logs each event the library builds, while monitoring is on. */
final class BuiltEventLogger implements EventBuilder.EventListener {
    final TracebackStartTask startTask;

    BuiltEventLogger(TracebackStartTask startTask) {
        this.startTask = startTask;
    }

    @Override
    public void onEventGenerated(JSONObject event) {
        // Logs the whole event JSON under the DralatecTracebackImpl tag.
        LogUtils.LogDebug(DralatecTracebackImpl.class.getSimpleName(), event.toString());
    }
}
