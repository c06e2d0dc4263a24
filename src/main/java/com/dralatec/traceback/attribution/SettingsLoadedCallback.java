/*
 * Starts the connector manager with the app context once remote settings arrive. It applies the
 * queue's session id as configuration only when start invokes the runnable.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

/** Once the remote settings are loaded, starts the connectors and hands them the configuration. */
final class SettingsLoadedCallback implements EventCallback {
    final TracebackStartTask startTask;

    SettingsLoadedCallback(TracebackStartTask startTask) {
        this.startTask = startTask;
    }

    @Override
    public void onReceived(final EventQueue eventQueue) {
        DralatecTracebackImpl impl = this.startTask.impl;
        final ConnectorManager connectorManager = impl.getConnectorManager();
        connectorManager.start(impl.getAppContext(), new SafeRunnable() {
            @Override
            public void safeRun() {
                // Captured as final so the runnable can read the queue after onReceived has
                // returned.
                connectorManager.applyConfig(eventQueue.getSessionId());
            }
        });
    }
}
