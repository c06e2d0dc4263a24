package com.dralatec.traceback.attribution;

/**
 * Holds the keys of a connector's info entry (ConnectorManager.buildConnectorInfo).
 * Each value is taken from its own name.
 */
final class ConnectorKeys {
    private ConnectorKeys() {
    }

    /**
     * These values are the literal keys written into the info entry, so renaming one changes the
     * output.
     */
    static final String CONNECTOR_VERSION = "connector_version";
    static final String SDK_VERSION = "sdk_version";
}
