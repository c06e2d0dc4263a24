package com.dralatec.traceback;

import com.dralatec.traceback.attribution.SessionId;

/** A connector that ConnectorManager loads by name; implementations have a (Context, IAgent) constructor. */
public interface IConnector {
    /**
     * Called on an instance that ConnectorManager built through the (Context, IAgent) constructor.
     */
    void initialize();

    void shutdown();

    /**
     * DralatecConnector passes this session on to each of its ad listeners.
     */
    void setConfig(SessionId sessionId);

    String getConnectorName();

    String getConnectorDisplayName();

    String getConnectorVersion();

    String getSdkVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();

    String getMinAgentVersion();
}
