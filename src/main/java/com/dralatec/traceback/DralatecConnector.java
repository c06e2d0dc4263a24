package com.dralatec.traceback;

import android.content.Context;

import com.dralatec.traceback.attribution.AgentImpl;
import com.dralatec.traceback.attribution.SessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The base class of every connector (the class MultiConnectorBase and the integrations'
 * connectors extend). ConnectorManager builds a connector by reflection through its public (Context, IAgent)
 * constructor; the subclass names and versions itself and, in initialize(), adds its ad listeners and loads its
 * utils script. The base holds the context, the agent, the connector's remote config and its ad listeners:
 * setConfig hands the session to each listener's ad handlers, shutdown destroys the listeners.
 */
public abstract class DralatecConnector implements IConnector {

    private final Context context;
    private final IAgent agent;
    private final JSONObject remoteConfig = new JSONObject();
    /**
     * Copy-on-write lets setConfig iterate while another thread adds a listener, with no
     * ConcurrentModificationException.
     */
    private final List<ConnectorAdListener> adListeners = new CopyOnWriteArrayList<ConnectorAdListener>();
    private String utilsJs;
    private JsContext utilsJsContext;

    public DralatecConnector(Context context, IAgent agent) {
        this.context = context;
        this.agent = agent;
    }

    public Context getContext() {
        return context;
    }

    public IAgent getAgent() {
        return agent;
    }

    /**
     * Returns the live object, not a copy, so keys a caller puts here change this connector's
     * config.
     */
    public JSONObject getRemoteConfig() {
        return remoteConfig;
    }

    public void addAdListener(ConnectorAdListener listener) {
        adListeners.add(listener);
    }

    @Override
    public void setConfig(SessionId sessionId) {
        for (ConnectorAdListener listener : adListeners) {
            listener.attachAdHandler(sessionId);
        }
    }

    @Override
    public void shutdown() {
        // Snapshot and clear before destroying, so the connector holds no listener once
        // destruction starts. A listener added meanwhile stays for a later shutdown.
        List<ConnectorAdListener> listeners = new ArrayList<ConnectorAdListener>(adListeners);
        adListeners.clear();
        for (ConnectorAdListener listener : listeners) {
            listener.destroy();
            listener.unregisterFromAllEvents();
        }
    }

    /**
     * Loads the connector's utils script into a JS host; {@code functionName} is the script function that
     * returns the bundle the utils functions are called through.
     */
    public void loadUtilsJs(String js, String functionName, String version) {
        utilsJs = js;
        utilsJsContext = AgentImpl.createJsContext(context, js, functionName);
    }

    public String getWebViewJs() {
        return utilsJs;
    }

    /**
     * Does nothing until loadUtilsJs has run, and the callback is then never invoked.
     */
    public void callUtilsJsFunction(JsCallback callback, String function, Object... params) {
        if (utilsJsContext != null) {
            utilsJsContext.callFunction(callback, function, params);
        }
    }

    /**
     * Defaults to getSdkVersion(). A subclass may override it to report more detail.
     */
    public String getFullSdkVersion() {
        return getSdkVersion();
    }
}
