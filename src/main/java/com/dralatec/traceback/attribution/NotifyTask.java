/*
 * Last step of the load-completion chain: hands the ReloadTask's callback to
 * ThreadHelper.postToMain.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class NotifyTask extends SafeRunnable {
	private HandlerTask outer;
	
	NotifyTask(HandlerTask outer) {
		this.outer = outer;
	}

	@Override public void safeRun() {
		ThreadHelper.postToMain(outer.reloadTask.callback);
	}
}
