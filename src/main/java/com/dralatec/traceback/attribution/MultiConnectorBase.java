/*
 * Combines several connectors behind one connector. setConfig, initialize and shutdown are passed
 * to every added connector in insertion order, while each name and version getter reports the
 * first added connector's value. A connector added after setConfig has not received that session
 * id.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IDralatecMultiConnector;
import com.dralatec.traceback.DralatecConnector;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiConnectorBase extends DralatecConnector implements IDralatecMultiConnector {

    private List<DralatecConnector> connectors = new ArrayList<>();

    @Override
    public void setConfig(SessionId sessionId) {
        // The base gets the session id first, then each child in the order it was added.
        super.setConfig(sessionId);
        for (DralatecConnector c : connectors) {
            c.setConfig(sessionId);
        }
    }

    @Override
    public void addConnector(DralatecConnector connector) {
        connectors.add(connector);
    }

    protected MultiConnectorBase(Context context, IAgent agent) {
        super(context, agent);
    }

    /**
     * Unlike setConfig, this does not call super.initialize(), so only the child connectors run
     * their initialization.
     */
    @Override
    public void initialize() {
        for (DralatecConnector c : connectors) {
            c.initialize();
        }
    }

    /**
     * This reads index 0, so with no connectors added get throws IndexOutOfBoundsException. The
     * same holds for every version getter below.
     */
    @Override
    public String getConnectorName() {
        return connectors.get(0).getConnectorName();
    }

    @Override
    public String getConnectorDisplayName() {
        return connectors.get(0).getConnectorDisplayName();
    }

    @Override
    public String getConnectorVersion() {
        return connectors.get(0).getConnectorVersion();
    }

    @Override
    public String getSdkVersion() {
        return connectors.get(0).getSdkVersion();
    }

    @Override
    public String getMinAgentVersion() {
        return connectors.get(0).getMinAgentVersion();
    }

    @Override
    public String getMinSdkVersion() {
        return connectors.get(0).getMinSdkVersion();
    }

    @Override
    public String getMaxSdkVersion() {
        return connectors.get(0).getMaxSdkVersion();
    }

    @Override
    public void shutdown() {
        // Like initialize, this skips super and shuts the children down in insertion order.
        for (DralatecConnector c : connectors) {
            c.shutdown();
        }
    }
}
