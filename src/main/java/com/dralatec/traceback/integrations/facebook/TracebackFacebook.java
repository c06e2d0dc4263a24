package com.dralatec.traceback.integrations.facebook;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/** The Facebook connector as connector loading finds it for the Facebook probe */
public final class TracebackFacebook extends FacebookConnector {

    public static final String CONNECTOR_NAME = "Facebook";
    public static final String CONNECTOR_VERSION = "4.1.2";
    public static final String MIN_AGENT_VERSION = "4.0.0";

    public TracebackFacebook(Context context, IAgent agent) {
        super(context, agent);
    }
}
