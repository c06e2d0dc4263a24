/*
 * First step of the completion chain, posted by loadConnectors after its LoadTasks; it queues a
 * HandlerTask through ThreadHelper.postToMain.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class ReloadTask extends SafeRunnable {
	final ConnectorManager manager;
	final Runnable callback;
	
	ReloadTask(ConnectorManager manager, Runnable callback) {
		this.manager = manager;
		this.callback = callback;
	}
	
	@Override
	public void safeRun() {
		ThreadHelper.postToMain(new HandlerTask(this));
	}
}
