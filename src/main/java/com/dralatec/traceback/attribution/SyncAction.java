/*
 * Contract for loading stored data and reporting it through a ResultCallback.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

public interface SyncAction {
	void fetch(Context context, ResultCallback callback);
}
