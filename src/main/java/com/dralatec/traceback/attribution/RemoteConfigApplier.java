package com.dralatec.traceback.attribution;

/** Applies each received remote configuration to the event pipeline and the connectors. */
final class RemoteConfigApplier implements EventCallback {
    final TracebackStartTask startTask;

    RemoteConfigApplier(TracebackStartTask startTask) {
        this.startTask = startTask;
    }

    @Override
    public void onReceived(EventQueue eventQueue) {
        DralatecTracebackImpl impl = this.startTask.impl;
        // The event settings are updated first, always with true, and the connectors then get the
        // session id.
        impl.getEventManager().setSettings(
                eventQueue.getStats(impl.isDebugMode()), true);
        impl.getConnectorManager().applyConfig(eventQueue.getSessionId());
    }
}
