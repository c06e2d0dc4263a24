package com.dralatec.traceback.attribution;

import org.json.JSONObject;

/** Uploads each batch of events that the EventManager hands over to the library's server. */
final class DralatecTracebackImpl$4$1 implements EventManager.UploadCallback {
    final DralatecTracebackImpl$4 outer;

    DralatecTracebackImpl$4$1(DralatecTracebackImpl$4 outer) {
        this.outer = outer;
    }

    @Override
    public void onUpload(JSONObject batch, TaskCallback result) {
        DralatecTracebackImpl impl = this.outer.outer;
        DralatecTracebackImpl.getAppInfo(impl).fetch(
                DralatecTracebackImpl.getConfig(impl).withPrefix(StringDecoder.eventsPath), batch, result);
    }
}
