package com.dralatec.traceback.attribution;

import org.json.JSONObject;

/** Uploads each batch of events that the EventManager hands over to the library's server. */
final class EventBatchUploader implements EventManager.UploadCallback {
    final TracebackStartTask outer;

    EventBatchUploader(TracebackStartTask outer) {
        this.outer = outer;
    }

    @Override
    public void onUpload(JSONObject batch, TaskCallback result) {
        DralatecTracebackImpl impl = this.outer.outer;
        DralatecTracebackImpl.getAppInfo(impl).fetch(
                DralatecTracebackImpl.getConfig(impl).withPrefix(StringDecoder.eventsPath), batch, result);
    }
}
