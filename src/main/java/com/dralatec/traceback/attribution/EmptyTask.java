/*
 * No-op completion callback that SetupCallback hands to loadConnectors for reloads.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

final class EmptyTask extends SafeRunnable {
	private SetupCallback outer;
	
	EmptyTask(SetupCallback outer) {
		this.outer = outer;
	}

	@Override public void safeRun() {}
	
}
