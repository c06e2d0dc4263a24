package com.dralatec.traceback;

/** A connector made of several connectors. */
public interface IDralatecMultiConnector {
    /**
     * Takes the concrete base class rather than IConnector, so each added connector carries its
     * own context, agent and ad listeners.
     */
    void addConnector(DralatecConnector connector);
}
