/*
 * Calls shutdown on one connector; removeConnectors queues it on the connector handler and drops
 * the connector from the manager's list itself.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

final class ShutdownTask extends SafeRunnable {
	private ConnectorManager manager;
	private IConnector connector;

	ShutdownTask(ConnectorManager manager, IConnector connector) {
		this.manager = manager;
		this.connector = connector;
	}

	@Override public void safeRun() {
		connector.shutdown();
	}
}
