package com.dralatec.traceback.attribution;

import org.json.JSONObject;

/** Uploads each batch of events that the EventManager hands over to the library's server. */
final class EventBatchUploader implements EventManager.UploadCallback {
    final TracebackStartTask startTask;

    EventBatchUploader(TracebackStartTask startTask) {
        this.startTask = startTask;
    }

    @Override
    public void onUpload(JSONObject batch, TaskCallback result) {
        DralatecTracebackImpl impl = this.startTask.impl;
        // The implementation is looked up at upload time. The batch goes to the events path under
        // the server config's prefix, and result gets the outcome.
        impl.getTraceStore().post(
                impl.getConfig().withPrefix(StringDecoder.eventsPath), batch, result);
    }
}
