package com.dralatec.traceback;

import com.dralatec.traceback.attribution.AbstractAdConnector;

/** The integrations' name for AbstractAdConnector, the per-SDK ad listener base. */
public abstract class ConnectorAdListener extends AbstractAdConnector {
    /**
     * Hands the owning connector up to AbstractAdConnector.
     */
    protected ConnectorAdListener(DralatecConnector connector) {
        super(connector);
    }
}
