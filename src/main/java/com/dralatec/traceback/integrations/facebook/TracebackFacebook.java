package com.dralatec.traceback.integrations.facebook;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * The Facebook connector class: the public (Context, IAgent) class that connector
 * loading builds for the Facebook probe, the way TracebackChartboost is built for the Chartboost one.
 */
public final class TracebackFacebook extends FacebookConnector {

    /**
     * Returned by FacebookConnector's getConnectorVersion and getMinAgentVersion.
     */
    public static final String CONNECTOR_VERSION = "4.1.2";
    public static final String MIN_AGENT_VERSION = "4.0.0";

    public TracebackFacebook(Context context, IAgent agent) {
        super(context, agent);
    }
}
