/*
 * First-time setup, run on the UI thread by ConnectorManager.start: it gives the manager a new
 * connectorNames list, loads a connector for each probe name with the start callback, then
 * registers a SetupCallback for later config events.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

final class SetupTask extends SafeRunnable {
	
	private Runnable callback;
	final Context context;
	final ConnectorManager manager;
	
	SetupTask(ConnectorManager manager, Context context, Runnable callback) {
		this.manager = manager;
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void safeRun() {
		manager.connectorNames = EventQueue.createEmptyList();
		
		ConnectorManager.loadConnectors(
				manager, context, manager.connectorNames, ProbeRegistry.getProbeNames(), callback);

		manager.config.addListener(new SetupCallback(this), true);
	}

}
