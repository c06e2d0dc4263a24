package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IConnector;

/**
 * The per-connector status record that ConnectorManager keeps in its
 * connectorStates map: the state the connector reached, or the kind of error that stopped it.
 */
final class ConnectorStatus {

    enum State {
        READY,
        INITIALIZED
    }

    enum Kind {
        NOT_FOUND,
        ERROR,
        AGENT_UNSUPPORTED,
        SDK_UNSUPPORTED,
        START_FAILED
    }

    IConnector connector;
    String name;
    State state;
    Kind error;

    /**
     * A connector that was found starts with neither a state nor an error.
     */
    ConnectorStatus(IConnector connector) {
        this.connector = connector;
    }

    /**
     * A connector that could not be set up has only its name and the kind of failure.
     */
    ConnectorStatus(String name, Kind error) {
        this.name = name;
        this.error = error;
    }

    synchronized void setState(State state) {
        this.state = state;
    }

    synchronized void setError(Kind error) {
        this.error = error;
    }

    /**
     * Clears both the state and the error. The connector and name are kept.
     */
    synchronized void reset() {
        this.state = null;
        this.error = null;
    }
}
