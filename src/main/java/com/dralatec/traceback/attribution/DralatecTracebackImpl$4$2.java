package com.dralatec.traceback.attribution;

/** Applies each received remote configuration to the event pipeline and the connectors. */
final class DralatecTracebackImpl$4$2 implements EventCallback {
    final DralatecTracebackImpl$4 outer;

    DralatecTracebackImpl$4$2(DralatecTracebackImpl$4 outer) {
        this.outer = outer;
    }

    @Override
    public void onReceived(EventQueue eventQueue) {
        DralatecTracebackImpl impl = this.outer.outer;
        DralatecTracebackImpl.getEventManager(impl).setSettings(
                eventQueue.getStats(DralatecTracebackImpl.getDeviceInfo(impl)), true);
        DralatecTracebackImpl.getConnectorManager(impl).applyConfig(eventQueue.getSettingsData());
    }
}
