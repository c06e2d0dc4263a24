/*
 * Public entry type for the connector. It passes the Context and IAgent straight to
 * ChartboostConnector and adds constants for the connector version, the minimum agent version and
 * the supported SDK range.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

import com.dralatec.traceback.IAgent;

public final class TracebackChartboost extends ChartboostConnector {

    public static final String CONNECTOR_VERSION = "4.1.2";
    public static final String MIN_AGENT_VERSION = "4.0.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "6.4.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "7.3.1";

    public TracebackChartboost(Context context, IAgent agent) {
        super(context, agent);
    }
}
