package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

/** Once the remote settings are loaded, starts the connectors and hands them the configuration. */
final class SettingsLoadedCallback implements EventCallback {
    final TracebackStartTask outer;

    SettingsLoadedCallback(TracebackStartTask outer) {
        this.outer = outer;
    }

    @Override
    public void onReceived(final EventQueue eventQueue) {
        DralatecTracebackImpl impl = this.outer.outer;
        final ConnectorManager connectorManager = DralatecTracebackImpl.getConnectorManager(impl);
        connectorManager.start(DralatecTracebackImpl.getAppContext(impl), new SafeRunnable() {
            @Override
            public void safeRun() {
                connectorManager.applyConfig(eventQueue.getSettingsData());
            }
        });
    }
}
