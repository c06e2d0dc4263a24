/*
 * Starts one connector on the connector handler after InitTask has accepted both of its versions.
 * A successful initialize() moves the status to INITIALIZED. A throwable passed to
 * onThrowableCaught marks the connector's info entry false, sets START_FAILED and logs the
 * failure. Its keys and log texts come from the decode helper.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONException;

final class StartTask extends SafeRunnable {
	private static int shift = 230;
	private static char[] alphabet = {};
	private static boolean useChars = true;
	private static boolean useBytes = true;

	private InitTask initTask;
	
	StartTask(InitTask initTask) {
		this.initTask = initTask;
	}
	
	@Override
	public void safeRun() {
		initTask.connector.initialize();
		// Set only after initialize() returns, so a connector that throws never reaches
		// INITIALIZED here.
		initTask.status.setState(ConnectorStatus.State.INITIALIZED);
		LogUtils.LogDebug(decode(null, null, 127, "").intern(), initTask.connector.getConnectorDisplayName() + decode(null, null, 127, "").intern());
	}

	@Override
	public void onThrowableCaught(Throwable e) {
		try {
			// The info entry is present because InitTask stored it before posting this task; a
			// JSON error here is only logged, and the status is still set afterwards.
			initTask.loadTask.manager.getConnectorInfos().get(initTask.connector.getConnectorName()).put(decode(null, null, 127, "").intern(), false);
		} catch (JSONException jsonError) {
			LogUtils.LogError(decode(null, null, 127, "").intern(), decode(null, null, 127, "").intern(), jsonError);
		}
		initTask.status.setError(ConnectorStatus.Kind.START_FAILED);
		ErrorReporter.logWithCaller(decode(null, null, 127, "").intern(), decode(null, null, 127, "").intern() + initTask.connector.getConnectorDisplayName() + decode(null, null, 127, "").intern(), e, true, true);
		LogUtils.ExtLogError(decode(null, null, 127, "").intern(), decode(null, null, 127, "").intern() + initTask.connector.getConnectorDisplayName() + decode(null, null, 127, "").intern());
	}

	// Decodes an obfuscated string constant by reverse table lookup.
	private static String decode(String chars, int[] codes, int offset, String bytesSource) {
		try {
			// With the flags as they stand, useBytes is true, so only the byte branch below runs;
			// result char n comes from input element length - 1 - n, so the input is read
			// backwards.
			byte[] bytes = bytesSource != null ? bytesSource.getBytes("") : null;
			char[] charInput = chars != null ? chars.toCharArray() : null;
			char[] table = alphabet;
			int delta = shift;
			if (!useBytes) {
				if (useChars) {
					int length = charInput.length;
					char[] out = new char[length];
					for (int n = 0; n < length; n++) {
						out[n] = (char) (table[charInput[length - 1 - n] - offset] - delta);
					}
					return new String(out);
				}
				int length = codes.length;
				char[] out = new char[length];
				for (int n = 0; n < length; n++) {
					out[n] = (char) (table[codes[length - 1 - n] - offset] - delta);
				}
				return new String(out);
			}
			int length = bytes.length;
			char[] out = new char[length];
			for (int n = 0; n < length; n++) {
				out[n] = (char) (table[bytes[length - 1 - n] + offset] - delta);
			}
			return new String(out);
		} catch (Throwable t) {
			// rethrow lets a checked exception, such as one from getBytes, leave this method
			// without being declared.
			throw StartTask.<RuntimeException>rethrow(t);
		}
	}

	/**
	 * The cast to T is erased, so the original throwable is thrown unchanged; the RuntimeException
	 * return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
