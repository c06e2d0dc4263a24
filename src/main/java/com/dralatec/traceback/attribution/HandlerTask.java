/*
 * Second step of the load-completion chain: posts a NotifyTask to the agent's connector handler,
 * carrying this task's ReloadTask.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class HandlerTask extends SafeRunnable {
	final ReloadTask reloadTask;
	
	HandlerTask(ReloadTask reloadTask) {
		this.reloadTask = reloadTask;
	}
	
	@Override
	public void safeRun() {
		reloadTask.manager.agent.getConnectorHandler().post(new NotifyTask(this));
	}
}
