package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.List;

final class LoadTask extends SafeRunnable {
	private static char gridSize = '\u0005';
	private static char[] alphabet = {};

	final String className;
	final Context context;
	final String connectorName;
	final ConnectorManager manager;
	final List knownNames;
	
	LoadTask(ConnectorManager manager, String className, Context context, String connectorName, List knownNames) {
		this.manager = manager;
		this.className = className;
		this.context = context;
		this.connectorName = connectorName;
		this.knownNames = knownNames;
	}
   
	@Override
	public void safeRun() {
		LogUtils.LogDebug(decode(23, "", (byte) 68).intern(), decode(23, "", (byte) 76).intern() + className);
	   
		try {
			IConnector connector = (IConnector) Class.forName(className).getConstructor(Context.class, IAgent.class).newInstance(context, manager.agent);
			ConnectorStatus status = new ConnectorStatus(connector);
			manager.getConnectorStates().put(connectorName, status);
			ThreadHelper.runOnUiThread(new InitTask(this, connector, status));
		} catch (ClassNotFoundException e) {
			if (ProbeRegistry.hasProbe(connectorName)) {
				manager.getConnectorStates().put(connectorName, new ConnectorStatus(connectorName, ConnectorStatus.Kind.NOT_FOUND));
			}
			LogUtils.LogDebug(decode(23, "", (byte) 68).intern(), decode(10, "", (byte) 106).intern() + className + decode(10, "", (byte) 73).intern());
		} catch (Throwable e) {
			manager.getConnectorStates().put(connectorName, new ConnectorStatus(connectorName, ConnectorStatus.Kind.ERROR));
			manager.getConnectorErrors().put(connectorName, ErrorReporter.getRootCause(e).toString());
			ErrorReporter.logWithCaller(decode(23, "", (byte) 68).intern(),
					decode(25, "", (byte) 120).intern() + className, e, true, true);
		}
	}

	// Decodes an obfuscated string constant using a digraph grid cipher.
	private static String decode(int length, String encoded, byte offset) {
		char[] input = encoded != null ? encoded.toCharArray() : null;
		char[] table = alphabet;
		char size = gridSize;
		char[] out = new char[length];
		if (length % 2 != 0) {
			length--;
			out[length] = (char) (input[length] - offset);
		}
		if (length > 1) {
			for (int n = 0; n < length; n += 2) {
				char first = input[n];
				char second = input[n + 1];
				if (first == second) {
					out[n] = (char) (first - offset);
					out[n + 1] = (char) (second - offset);
					continue;
				}
				int row1 = IntMath.divide(first, size);
				int column1 = IntMath.remainder(first, size);
				int row2 = IntMath.divide(second, size);
				int column2 = IntMath.remainder(second, size);
				if (column1 == column2) {
					int nextRow1 = IntMath.wrapIncrement(row1, size);
					int nextRow2 = IntMath.wrapIncrement(row2, size);
					out[n] = table[IntMath.multiplyAdd(nextRow1, column1, size)];
					out[n + 1] = table[IntMath.multiplyAdd(nextRow2, column2, size)];
				} else if (row1 == row2) {
					int nextColumn1 = IntMath.wrapIncrement(column1, size);
					int nextColumn2 = IntMath.wrapIncrement(column2, size);
					out[n] = table[IntMath.multiplyAdd(row1, nextColumn1, size)];
					out[n + 1] = table[IntMath.multiplyAdd(row2, nextColumn2, size)];
				} else {
					out[n] = table[IntMath.multiplyAdd(row1, column2, size)];
					out[n + 1] = table[IntMath.multiplyAdd(row2, column1, size)];
				}
			}
		}
		return new String(out);
	}
}
