/*
 * Keeps track of pluggable connectors that are loaded by class name, version-checked and started
 * in the background. start() runs a SetupTask once on the UI thread, and loadConnectors then posts
 * one LoadTask per name to a worker and a ReloadTask after them, which leads on to the start
 * callback. LoadTask and InitTask fill the shared connector list and the info, error and status
 * maps through the synchronized getters. A later config event runs SetupCallback, which removes
 * and reloads connectors. Work on the connectors themselves is posted to the agent's connector
 * handler.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecTraceback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectorManager {

	/**
	 * Char table and key read by the static decode below; each call reads length chars starting at
	 * offset.
	 */
	private static char[] encodedChars = {};
	private static long decodeKey = 3614533025571794771L;

	private boolean initialized = false;
	/**
	 * Connectors that passed both version checks; applyConfig, shutdown and removeConnectors
	 * iterate it, and the queued shutdown task sets the field to null.
	 */
	private List<IConnector> connectors = new ArrayList<IConnector>();
	/**
	 * Per connector name, the JSON from buildConnectorInfo plus the flags InitTask and StartTask
	 * add to it; getConnectorsInfo reads it.
	 */
	private Map<String, JSONObject> connectorInfos = new HashMap<String, JSONObject>();
	/**
	 * Connector name to root-cause text for connectors whose loading threw; LoadTask fills it and
	 * getErrorsJson reads it.
	 */
	private Map<String, String> connectorErrors = new HashMap<String, String>();
	/**
	 * A linked map, so resetStates visits statuses in the order LoadTask stored them.
	 */
	private Map<String, ConnectorStatus> connectorStates = new LinkedHashMap<String, ConnectorStatus>();
	
	EventQueue config;
	IAgent agent;
	
	boolean verbose = true;
	
	/**
	 * Passed as knownNames to each load; SetupTask and SetupCallback replace it with a new list
	 * before loading.
	 */
	List<String> connectorNames = new ArrayList<String>();
	/**
	 * Maps the name a connector reports to the name it was loaded under; InitTask fills it and
	 * resolveClassNames reads it.
	 */
	Map<String, String> connectorClassNames = new HashMap<String, String>();
	
	public ConnectorManager(Context context, EventQueue config, RemoteValueLoader remoteValueLoader,
			EventManager eventManager, boolean verbose) {
		this.config = config;
		this.agent = new AgentImpl(context, remoteValueLoader, eventManager, config);
		
		// Lets the ad event sender ask for extra data: for one event name it gets the full
		// connector info, for every other name it gets null.
		this.agent.getAdEventSender().addExpander(new ConnectorEventExpander() {
			private static final char KEY_0 = '\ua119';
			private static final char KEY_1 = '\u64e6';
			private static final char KEY_2 = '\u1ad3';
			private static final char KEY_3 = '\u9ce8';

			@Override
			public JSONObject getDataToExpand(String eventName, JSONObject event) {
				if (eventName.equals(decode("").intern())) {
					return getConnectorsInfo();
				}
				return null;
			}

			// Decodes an obfuscated string constant, two chars at a time.
			private String decode(String encoded) {
				char[] input = encoded != null ? encoded.toCharArray() : null;
				char[] output = new char[input.length];
				char[] pair = new char[2];
				for (int n = 0; n < input.length; n += 2) {
					pair[0] = input[n];
					pair[1] = input[n + 1];
					TeaCipher.decrypt(pair, KEY_0, KEY_1, KEY_2, KEY_3);
					output[n] = pair[0];
					output[n + 1] = pair[1];
				}
				// the first decoded char holds the text length
				return new String(output, 1, output[0]);
			}
		});
		
		this.verbose = verbose;
	}
	
	public final void applyConfig(final SessionId sessionId) {
		agent.getConnectorHandler().post(new SafeRunnable() {
			@Override public void safeRun() {
				// Iterating over a copy keeps a concurrent add or remove on the live list from
				// breaking the loop.
				for (IConnector connector : new ArrayList<IConnector>(getConnectors())) {
					connector.setConfig(sessionId);
				}
			}
		});
	}
	
	/**
	 * Synchronized so the initialized check and set happen together; only the first call schedules
	 * setup, and later calls just run the callback on the UI thread without waiting for that setup
	 * to finish.
	 */
	public final synchronized void start(Context context, final Runnable callback) {
		if (!initialized) {
			LogUtils.ExtLogInfo(decode(91, 16, '\0').intern(), decode(107, 48, '\ue51b').intern());
			
			// SetupTask hands the callback on through loadConnectors, so it runs only at the end
			// of the ReloadTask chain.
			ThreadHelper.runOnUiThread(new SetupTask(this, context, callback));
			
			initialized = true;
		} else {
			ThreadHelper.runOnUiThread(new SafeRunnable() {
				@Override
				public void safeRun() {
					callback.run();
				}
			});
		}
	}
	
	public final void addAdListener(AdListener listener) {
		agent.getAdEventSender().setListener(listener);
	}
	
	public final AdTracker getAdEventSender() {
		return agent.getAdEventSender();
	}
	
	public final synchronized void shutdown() {
		// Connector shutdown is only queued here, while agent.shutdown() below runs at once on the
		// calling thread.
		agent.getConnectorHandler().post(new SafeRunnable() {
			@Override
			public void safeRun() {
				for (IConnector connector : new ArrayList<IConnector>(getConnectors())) {
					connector.shutdown();
				}
				getConnectors().clear();
				// Once this has run, getConnectors() returns null.
				connectors = null;
			}
		});
		
		agent.shutdown();
	}
	
	public final JSONObject getConnectorsInfo() {
		JSONObject out = new JSONObject();
		JSONObject connectors = new JSONObject();

		try {
			// Keys are copied first so entries that InitTask adds meanwhile do not disturb the
			// loop. Example: connectors A and B give one wrapper object whose single key maps to
			// {A: infoA, B: infoB}.
			for (String name : new HashSet<String>(getConnectorInfos().keySet())) {
				connectors.put(name, getConnectorInfos().get(name));
			}
			
			out.put(decode(0, 4, '\0').intern(), connectors);
		} catch (JSONException e) {
			LogUtils.LogError(decode(4, 23, '\u09a3').intern(), decode(27, 31, '\0').intern(), e);
		}
		
		return out;
	}
	
	public final JSONObject getErrorsJson() {
		JSONObject out = new JSONObject();
		JSONObject temp = new JSONObject();
		
		try {
			for (String name : new HashSet<String>(getConnectorErrors().keySet())) {
				temp.put(name, getConnectorErrors().get(name));
			}
			
			out.put(decode(58, 4, '\uc181').intern(), temp);
		} catch (JSONException e) {
			LogUtils.LogError(decode(4, 23, '\u09a3').intern(), decode(62, 29, '\0').intern(), e);
		}
		
		return out;
	}
	
	static JSONObject buildConnectorInfo(IConnector connector) {
		JSONObject info = new JSONObject();
		
		try {
			// Holds two fields, connector version and SDK version; InitTask later adds flags to
			// this same object.
			info.put(ConnectorKeys.CONNECTOR_VERSION, connector.getConnectorVersion());
			info.put(ConnectorKeys.SDK_VERSION, connector.getSdkVersion());
		} catch (JSONException e) {
			LogUtils.LogError(decode(4, 23, '\u09a3').intern(), decode(179, 37, '\u0281').intern(), e);
		}
		
		return info;
	}
	
	public final void resetStates() {
		// Calls reset on every stored status, including the NOT_FOUND and ERROR entries that
		// LoadTask creates.
		for (ConnectorStatus status : getConnectorStates().values()) {
			status.reset();
		}
	}
	
	/**
	 * Each getter synchronizes only the read of the field; callers then use the live collection
	 * without that lock.
	 */
	final synchronized List<IConnector> getConnectors() {
		return connectors;
	}
	
	final synchronized Map<String, JSONObject> getConnectorInfos() {
		return connectorInfos;
	}
	
	final synchronized Map<String, String> getConnectorErrors() {
		return connectorErrors;
	}

	final synchronized Map<String, ConnectorStatus> getConnectorStates() {
		return connectorStates;
	}

	/**
	 * Looks each name up in connectorClassNames and keeps only the hits, so the result holds the
	 * names connectors were loaded under. Example: with x mapped to Foo, the names [x, y] give
	 * [Foo].
	 */
	static List resolveClassNames(ConnectorManager manager, List<String> names) {
		List<String> results = new ArrayList<String>();
		
		for (String name : names) {
			String className = manager.connectorClassNames.get(name);
			if (className != null) {
				results.add(className);
			}
		}
		
		return results;
	}

	static void removeConnectors(ConnectorManager manager, List names) {
		List<IConnector> toRemove = new ArrayList<IConnector>();
		// Matches are gathered first and removed in a second pass, so the list is not changed
		// while it is being scanned.
		for (IConnector connector : new ArrayList<IConnector>(manager.getConnectors())) {
			if (names.contains(connector.getConnectorName())) {
				toRemove.add(connector);
			}
		}
		
		for (IConnector connector : toRemove) {
			LogUtils.LogDebug(decode(4, 23, '\u09a3').intern(), decode(228, 10, '\u021c').intern() + connector.getConnectorDisplayName() + decode(238, 10, '\uaedb').intern());
			
			// Shutdown is queued on the connector handler, while the removal from the list happens
			// at once on this thread.
			manager.agent.getConnectorHandler().post(new ShutdownTask(manager, connector));
			
			manager.getConnectors().remove(connector);
		}
	}

	static boolean isSdkVersionSupported(IConnector connector, String version) {
		// One fixed version string passes without any range check.
		if (decode(216, 7, '\0').intern().equals(version)) {
			return true;
		}
		
		// Null or empty versions fail; otherwise the version must lie between the connector's min
		// and max inclusive, because only a negative or positive compareVersion result fails.
		// Example: min 1.0, max 2.0, version 2.0 passes.
		if (TextUtils.isEmpty(version) ||
				AdIds.compareVersion(version, connector.getMinSdkVersion()) < 0 ||
				AdIds.compareVersion(version, connector.getMaxSdkVersion()) > 0) {
			return false;
		}
		
		return true;
	}

	static boolean isAgentVersionSupported(IConnector connector) {
		// True when the fixed agent version compares at or above the connector's minimum agent
		// version.
		return (AdIds.compareVersion(decode(223, 5, '\0').intern(), connector.getMinAgentVersion()) >= 0);
	}

	static void logIfVerbose(ConnectorManager manager, Context context, String message) {
		if (manager.verbose) {
			AdIds.reportVersion(context, message);
		}
	}
	
	static void loadConnectors(ConnectorManager manager,
			Context context, List knownNames, List fullNames, Runnable callback) {
		
		// Iterates a copy of fullNames. Each class name is the DralatecTraceback package name, a
		// fixed piece, the lowercased name, a second fixed piece and then the name as given; for
		// the name Foo the lowercased part is foo.
		for (String name : new ArrayList<String>(fullNames)) {
			final String fullName = DralatecTraceback.class.getPackage().getName() + decode(155, 14, '\0').intern() + name.toLowerCase() +
					decode(169, 10, '\0').intern() + name;
			ThreadHelper.postToWorker(new LoadTask(manager, fullName, context, name, knownNames));
		}
		
		// Posted after every LoadTask; it starts the HandlerTask and NotifyTask chain that finally
		// posts the callback.
		ThreadHelper.postToWorker(new ReloadTask(manager, callback));
	}

	// Decodes an obfuscated string constant from the shared char table.
	static String decode(int offset, int length, char key) {
		char[] chars = new char[length];
		for (int n = 0; n < length; n++) {
			// Char n is XORed with n times decodeKey and with key, and the cast keeps the low 16
			// bits.
			chars[n] = (char) (int) (encodedChars[offset + n] ^ n * decodeKey ^ key);
		}
		return new String(chars);
	}
}
