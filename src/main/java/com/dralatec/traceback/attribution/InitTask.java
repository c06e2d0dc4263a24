/*
 * Runs on the UI thread after LoadTask has built a connector, and decides what happens to it. It
 * records the connector's name mapping and info entry, then takes exactly one of five paths. A
 * fixed SDK version, or a name already in knownNames, marks the connector READY without starting
 * it. A supported SDK and agent version queue a StartTask and add the connector to the manager's
 * list, and either unsupported case stores an error status and logs it.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class InitTask extends SafeRunnable {
	private static char[] encodedChars = {};
	private static long decodeKey = -8446699521640141311L;

	final IConnector connector;
	final LoadTask loadTask;
	final ConnectorStatus status;
	
	InitTask(LoadTask loadTask, IConnector connector, ConnectorStatus status) {
		this.loadTask = loadTask;
		this.connector = connector;
		this.status = status;
	}
	
	@Override
	public void safeRun() throws Exception {
		String tag = decode(10, 23, '\0').intern();
		// Lets resolveClassNames turn the reported name back into the load name on a later reload.
		loadTask.manager.connectorClassNames.put(connector.getConnectorName(), loadTask.connectorName);
		JSONObject info = ConnectorManager.buildConnectorInfo(connector);
		
		// temporary entry, removed again at the end of this method
		info.put(decode(0, 2, '\u3963').intern(), true);
		// Stored before the checks, so getConnectorsInfo can already see this connector.
		loadTask.manager.getConnectorInfos().put(connector.getConnectorName(), info);
		
		String sdkVersion = connector.getSdkVersion();
		
		// This path sets READY but neither starts the connector nor adds it to the list.
		if (decode(2, 8, '\0').intern().equals(sdkVersion)) {
		
			LogUtils.LogDebug(
					tag, 
					connector.getConnectorDisplayName() + decode(33, 22, '\u1670').intern());
			status.setState(ConnectorStatus.State.READY);
		} else if (loadTask.knownNames.contains(connector.getConnectorName())) {
			LogUtils.LogDebug(
					tag,
					connector.getConnectorDisplayName() + decode(55, 39, '\u9ae4').intern());
			status.setState(ConnectorStatus.State.READY);
			info.put(decode(94, 3, '\0').intern(), true);
		} else if (ConnectorManager.isSdkVersionSupported(connector, sdkVersion)) {
			if (ConnectorManager.isAgentVersionSupported(connector)) {
				// StartTask sets INITIALIZED later; this branch leaves the status as it is.
				loadTask.manager.agent.getConnectorHandler().post(new StartTask(this));
				// Only connectors on this path join the list that applyConfig and shutdown
				// iterate.
				loadTask.manager.getConnectors().add(connector);
			} else {
				// Flag set to false under its own key; then come the AGENT_UNSUPPORTED status, the
				// verbose-only report and the error logs.
				info.put(decode(97, 3, '\udc58').intern(), false);
				status.setError(ConnectorStatus.Kind.AGENT_UNSUPPORTED);
				ConnectorManager.logIfVerbose(loadTask.manager, loadTask.context, decode(100, 12, '\0').intern() + loadTask.connectorName + decode(112, 74, '\u7e9e').intern());
				ErrorReporter.logWithCaller(tag, loadTask.connectorName + decode(186, 19, '\0').intern() + connector.getConnectorVersion() + decode(205, 34, '\u03f8').intern() + connector.getMinAgentVersion() + decode(239, 29, '\u5bbe').intern() + decode(268, 5, '\uc086').intern() + decode(273, 1, '\u1759').intern(), null, true, true);
				LogUtils.ExtLogError(tag, decode(274, 16, '\uc861').intern() + loadTask.connectorName + decode(290, 31, '\ued10').intern());
			}
		} else {
			// Same handling as the agent case, but with SDK_UNSUPPORTED.
			info.put(decode(321, 3, '\u9bc9').intern(), false);
			status.setError(ConnectorStatus.Kind.SDK_UNSUPPORTED);
			ConnectorManager.logIfVerbose(loadTask.manager, loadTask.context, decode(324, 5, '\0').intern() + loadTask.connectorName + decode(329, 36, '\0').intern() + loadTask.connectorName + decode(365, 40, '\0').intern());
			ErrorReporter.logWithCaller(tag, loadTask.connectorName + decode(405, 13, '\0').intern() + connector.getSdkVersion() + decode(418, 28, '\0').intern() + connector.getConnectorDisplayName() + decode(186, 19, '\0').intern() + connector.getConnectorVersion(), null, true, true);
			LogUtils.ExtLogError(tag, decode(274, 16, '\uc861').intern() + loadTask.connectorName + decode(290, 31, '\ued10').intern());
		}
		
		info.remove(decode(0, 2, '\u3963').intern());
	}

	@Override
	public void onThrowableCaught(Throwable e) {
		// The report carries the full class name from LoadTask.
		ErrorReporter.logWithCaller(decode(10, 23, '\0').intern(), decode(446, 29, '\u71ab').intern() + loadTask.className, e, true, true);
	}

	// Decodes an obfuscated string constant from the shared char table.
	private static String decode(int offset, int length, char key) {
		char[] chars = new char[length];
		for (int n = 0; n < length; n++) {
			chars[n] = (char) (int) (encodedChars[offset + n] ^ n * decodeKey ^ key);
		}
		return new String(chars);
	}

}
